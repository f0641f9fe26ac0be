package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.q;

public class h {

    public interface a<T> {
        String a(T t);
    }

    /**
     * Fixed name and version, registered as a ready-made f_2 value.
     */
    public static com.google.firebase.components.d_2<?> a(String name, String version) {
        return com.google.firebase.components.d_2.g(f_2.a(name, version), f_2.class);
    }

    /**
     * The version is derived from the Context when the component is resolved, so Context is
     * declared as a dependency.
     */
    public static com.google.firebase.components.d_2<?> b(String name, a<Context> extractor) {
        com.google.firebase.components.d_2.b builder = com.google.firebase.components.d_2.h(f_2.class);
        builder.b(q.h(Context.class));
        builder.e(g_2.b(name, extractor));
        return builder.c();
    }
}
