/*
 * Immutable pair of a library name and a version string, built only through create. Neither value
 * is checked, so null or empty strings are kept as given.
 */
package com.google.firebase.o;

/**
 * A library name and its version.
 */
final class LibraryVersion {
    private final String libraryName;
    private final String version;

    private LibraryVersion(String name, String version) {
        this.libraryName = name;
        this.version = version;
    }

    static LibraryVersion create(String name, String version) {
        return new LibraryVersion(name, version);
    }

    String getLibraryName() {
        return libraryName;
    }

    String getVersion() {
        return version;
    }
}
