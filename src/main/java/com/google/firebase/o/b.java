package com.google.firebase.o;

final class b implements com.google.firebase.components.ComponentFactory {
    private static final b a = new b();

    private b() {
    }

    public static com.google.firebase.components.ComponentFactory b() {
        return a;
    }

    @Override
    public Object create(com.google.firebase.components.ComponentContainer container) {
        // Combines every registered f_2 with the d_2 returned by d_2.a().
        return new c(container.setOf(f_2.class), d_2.a());
    }
}
