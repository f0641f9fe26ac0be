/*
 * Holds one process-wide set of LibraryVersion entries, created lazily on the first getInstance
 * call. Callers get the set only through an unmodifiable view, so nothing outside this class can
 * add or remove entries.
 */
package com.google.firebase.o;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The global registry of library versions, shared by every user agent.
 */
class GlobalLibraryVersionRegistry {
    private static GlobalLibraryVersionRegistry instance;
    private final Set<LibraryVersion> versions = new HashSet<>();

    /**
     * Synchronized so that two threads making the first call cannot each create a registry.
     */
    static synchronized GlobalLibraryVersionRegistry getInstance() {
        if (instance == null) {
            instance = new GlobalLibraryVersionRegistry();
        }
        return instance;
    }

    /**
     * The view follows any later change to the set, but any write through it throws
     * UnsupportedOperationException.
     */
    Set<LibraryVersion> getRegisteredVersions() {
        return Collections.unmodifiableSet(versions);
    }
}
