/*
 * Singleton component factory that builds a d_2 from the container's Context and the set of all
 * registered e_2 components, for the registration that d_2.b returns.
 */
package com.google.firebase.l;

import android.content.Context;

import com.google.firebase.components.ComponentFactory;

final class HeartBeatInfoFactory implements ComponentFactory {
    private static final HeartBeatInfoFactory INSTANCE = new HeartBeatInfoFactory();

    private HeartBeatInfoFactory() {
    }

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(com.google.firebase.components.ComponentContainer container) {
        return new d_2(container.get(Context.class), container.setOf(e_2.class));
    }
}
