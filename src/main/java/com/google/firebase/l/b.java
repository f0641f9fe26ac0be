package com.google.firebase.l;

import android.content.Context;

import com.google.firebase.components.h;

final class b implements h {
    private static final b a = new b();

    private b() {
    }

    public static h b() {
        return a;
    }

    @Override
    public Object a(com.google.firebase.components.e_2 container) {
        // Builds d_2 from the container's Context and the set of every registered e_2.
        return new d_2(container.a(Context.class), container.b(e_2.class));
    }
}
