package com.google.firebase.l;

import android.content.Context;

/**
 * Provider that calls HeartBeatInfoStorage.getInstance with the stored Context on every get(), not
 * at construction.
 */
final class HeartBeatStorageProvider implements com.google.firebase.inject.Provider {
    private final Context context;

    public static com.google.firebase.inject.Provider of(Context context) {
        return new HeartBeatStorageProvider(context);
    }

    private HeartBeatStorageProvider(Context context) {
        this.context = context;
    }

    @Override
    public Object get() {
        // Every get returns the one process-wide storage; a later Context does not replace the one
        // the first call used.
        return HeartBeatInfoStorage.getInstance(this.context);
    }
}
