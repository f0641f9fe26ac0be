package com.google.firebase.l;

import android.content.Context;

/**
 * Provider that calls g_2.a with the stored Context on every get(), not at construction.
 */
final class a implements com.google.firebase.inject.Provider {
    private final Context a;

    public static com.google.firebase.inject.Provider a(Context context) {
        return new a(context);
    }

    private a(Context context) {
        this.a = context;
    }

    @Override
    public Object get() {
        return g_2.a(this.a);
    }
}
