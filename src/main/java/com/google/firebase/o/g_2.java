package com.google.firebase.o;

import android.content.Context;

final class g_2 implements com.google.firebase.components.h {
    private final h.a b;
    private final String a;

    private g_2(String name, h.a extractor) {
        this.a = name;
        this.b = extractor;
    }

    public static com.google.firebase.components.h b(String name, h.a extractor) {
        return new g_2(name, extractor);
    }

    @Override
    public Object a(com.google.firebase.components.e_2 container) {
        // The version string is taken from the container's Context through the extractor when this
        // component is created.
        return f_2.a(this.a, this.b.a((Context) container.a(Context.class)));
    }
}
