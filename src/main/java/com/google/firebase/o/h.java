/*
 * Helpers that register LibraryVersion entries as set components, either from a fixed name and
 * version or through the Context.
 */
package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.Dependency;

public class h {

    /**
     * Callback that turns a T into a version string; b hands one for Context to
     * LibraryVersionFactory.
     */
    public interface a<T> {
        String a(T t);
    }

    /**
     * Fixed name and version, registered as a ready-made LibraryVersion value.
     */
    public static com.google.firebase.components.Component<?> a(String name, String version) {
        return com.google.firebase.components.Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
    }

    /**
     * Declares Context as a required dependency, so the factory receives it from the container.
     */
    public static com.google.firebase.components.Component<?> b(String name, a<Context> extractor) {
        com.google.firebase.components.Component.Builder<LibraryVersion> builder = com.google.firebase.components.Component.intoSetBuilder(LibraryVersion.class);
        builder.add(Dependency.required(Context.class));
        builder.factory(LibraryVersionFactory.of(name, extractor));
        return builder.build();
    }
}
