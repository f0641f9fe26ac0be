// Stand-in for the consent service's form error.
package f.a.b.c;

public class e_2 {
}
