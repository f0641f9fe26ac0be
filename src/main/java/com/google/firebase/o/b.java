package com.google.firebase.o;

final class b implements com.google.firebase.components.h {
    private static final b a = new b();

    private b() {
    }

    public static com.google.firebase.components.h b() {
        return a;
    }

    @Override
    public Object a(com.google.firebase.components.e_2 container) {
        // Combines every registered f_2 with the d_2 returned by d_2.a().
        return new c(container.b(f_2.class), d_2.a());
    }
}
