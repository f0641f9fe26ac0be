/*
 * Returns the Kotlin runtime version string, or null if Kotlin's classes are missing.
 */
package com.google.firebase.o;

public final class e_2 {
    public static String a() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
