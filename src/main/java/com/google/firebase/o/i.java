package com.google.firebase.o;

/**
 * Publishes the user agent: the registered libraries as "name/version" pairs.
 */
public interface i {
    /**
     * Pairs are joined by a single space, in no fixed order; with none registered the result is
     * empty.
     */
    String a();
}
