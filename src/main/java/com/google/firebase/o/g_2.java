package com.google.firebase.o;

import android.content.Context;

final class g_2 implements com.google.firebase.components.ComponentFactory {
    private final h.a b;
    private final String a;

    private g_2(String name, h.a extractor) {
        this.a = name;
        this.b = extractor;
    }

    public static com.google.firebase.components.ComponentFactory b(String name, h.a extractor) {
        return new g_2(name, extractor);
    }

    @Override
    public Object create(com.google.firebase.components.ComponentContainer container) {
        // The version string is taken from the container's Context through the extractor when this
        // component is created.
        return f_2.a(this.a, this.b.a((Context) container.get(Context.class)));
    }
}
