package com.google.firebase.l;

import java.util.concurrent.ThreadFactory;

final class c implements ThreadFactory {
    private static final c a = new c();

    private c() {
    }

    public static ThreadFactory a() {
        return a;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Every thread gets this fixed name; the single shared instance keeps no state.
        return new Thread(runnable, "heartbeat-information-executor");
    }
}
