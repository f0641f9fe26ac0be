package com.google.firebase.o;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c implements i {
    private final String a;
    private final d_2 b_3;

    c(Set<f_2> set, d_2 registry) {
        // The static part is formatted once here; the registry part is re-read on every a() call.
        this.a = d(set);
        this.b_3 = registry;
    }

    public static com.google.firebase.components.Component<i> b() {
        com.google.firebase.components.Component.Builder<i> builder = com.google.firebase.components.Component.builder(i.class);
        builder.add(Dependency.setOf(f_2.class));
        builder.factory(b.b());
        return builder.build();
    }

    /**
     * Formats each entry as "b/c" and separates entries with single spaces, with no trailing
     * space. For example, {x/1, y/2} gives "x/1 y/2", and an empty set gives "".
     */
    private static String d(Set<f_2> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<f_2> it = set.iterator();
        while (it.hasNext()) {
            f_2 next = it.next();
            sb.append(next.b());
            sb.append('/');
            sb.append(next.c());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String a() {
        // Skips the joining space when the registry is empty.
        if (this.b_3.b().isEmpty()) {
            return this.a;
        }
        return this.a + ' ' + d(this.b_3.b());
    }
}
