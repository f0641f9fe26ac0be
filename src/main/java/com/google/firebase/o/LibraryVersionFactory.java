/*
 * Component factory that builds a LibraryVersion on demand. The name is fixed when of makes the
 * factory, but the version is computed anew on each create call by passing the container's Context
 * to the h.a extractor. The container must therefore provide a Context component.
 */
package com.google.firebase.o;

import android.content.Context;

final class LibraryVersionFactory implements com.google.firebase.components.ComponentFactory {
    private final h.a extractor;
    private final String name;

    private LibraryVersionFactory(String name, h.a extractor) {
        this.name = name;
        this.extractor = extractor;
    }

    public static com.google.firebase.components.ComponentFactory of(String name, h.a extractor) {
        return new LibraryVersionFactory(name, extractor);
    }

    @Override
    public Object create(com.google.firebase.components.ComponentContainer container) {
        return LibraryVersion.create(this.name, this.extractor.a(container.get(Context.class)));
    }
}
