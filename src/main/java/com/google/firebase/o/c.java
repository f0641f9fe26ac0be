/*
 * Builds a user-agent string from library name/version pairs. The injected set is formatted once,
 * at construction. Each call to a then appends whatever the global registry holds at that moment.
 * b returns the component registration, which depends on the set of all LibraryVersion components.
 */
package com.google.firebase.o;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c implements i {
    private final String libraryVersions;
    private final GlobalLibraryVersionRegistry registry;

    c(Set<LibraryVersion> set, GlobalLibraryVersionRegistry registry) {
        this.libraryVersions = toUserAgent(set);
        this.registry = registry;
    }

    public static com.google.firebase.components.Component<i> b() {
        com.google.firebase.components.Component.Builder<i> builder = com.google.firebase.components.Component.builder(i.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(UserAgentPublisherFactory.getInstance());
        return builder.build();
    }

    /**
     * Formats each entry as "name/version" and separates entries with single spaces, with no trailing
     * space. For example, {x/1, y/2} gives "x/1 y/2", and an empty set gives "".
     */
    private static String toUserAgent(Set<LibraryVersion> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion next = it.next();
            sb.append(next.getLibraryName());
            sb.append('/');
            sb.append(next.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String a() {
        // With an empty registry the cached string is returned unchanged; otherwise the two parts
        // are joined by one space. For example, set {x/1} and registry {y/2} give "x/1 y/2".
        if (this.registry.getRegisteredVersions().isEmpty()) {
            return this.libraryVersions;
        }
        return this.libraryVersions + ' ' + toUserAgent(this.registry.getRegisteredVersions());
    }
}
