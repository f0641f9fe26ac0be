package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.Dependency;

public class h {

    public interface a<T> {
        String a(T t);
    }

    /**
     * Fixed name and version, registered as a ready-made f_2 value.
     */
    public static com.google.firebase.components.Component<?> a(String name, String version) {
        return com.google.firebase.components.Component.intoSet(f_2.a(name, version), f_2.class);
    }

    /**
     * The version is derived from the Context when the component is resolved, so Context is
     * declared as a dependency.
     */
    public static com.google.firebase.components.Component<?> b(String name, a<Context> extractor) {
        com.google.firebase.components.Component.Builder<f_2> builder = com.google.firebase.components.Component.intoSetBuilder(f_2.class);
        builder.add(Dependency.required(Context.class));
        builder.factory(g_2.b(name, extractor));
        return builder.build();
    }
}
