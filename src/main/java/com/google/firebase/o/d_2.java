package com.google.firebase.o;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The global registry of library versions, shared by every user agent.
 */
class d_2 {
    private static d_2 instance;
    private final Set<f_2> versions = new HashSet<>();

    static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    Set<f_2> b() {
        return Collections.unmodifiableSet(versions);
    }
}
