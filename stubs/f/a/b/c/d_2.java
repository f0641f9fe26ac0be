// Stand-in for the consent service's request parameters; with no server they carry nothing.
package f.a.b.c;

public class d_2 {

    public static class a {
        public a b(boolean underAgeOfConsent) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
