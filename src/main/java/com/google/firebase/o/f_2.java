package com.google.firebase.o;

/**
 * A library name and its version.
 */
final class f_2 {
    private final String a;
    private final String b;

    private f_2(String name, String version) {
        this.a = name;
        this.b = version;
    }

    static f_2 a(String name, String version) {
        return new f_2(name, version);
    }

    String b() {
        return a;
    }

    String c() {
        return b;
    }
}
