package com.google.firebase.l;

/**
 * Marks a heartbeat consumer; the runtime hands the set of them to d_2.
 */
public interface e_2 {
}
