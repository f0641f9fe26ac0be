package com.google.firebase.l;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the time of the last heartbeat per tag, and one more under a global tag.
 */
class HeartBeatInfoStorage {
    private static final String PREFERENCES_NAME = "FirebaseAppHeartBeat";
    private static final String GLOBAL_TAG = "fire-global";
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Created on the first getInstance call; the Context passed then is the one used for the rest
     * of the process.
     */
    private static HeartBeatInfoStorage instance;
    private final SharedPreferences preferences;

    private HeartBeatInfoStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static synchronized HeartBeatInfoStorage getInstance(Context context) {
        if (instance == null) {
            instance = new HeartBeatInfoStorage(context);
        }
        return instance;
    }

    /**
     * True when no heartbeat is stored for the tag or the stored one is a day or more older than
     * millis; millis is then stored.
     */
    synchronized boolean shouldSendSdkHeartBeat(String tag, long millis) {
        // Example: stored 1000, millis 1000 + 86399999 returns false, 1000 + 86400000 returns true
        // and stores it. A millis earlier than the stored time gives a negative difference, so it
        // also returns false and stores nothing.
        if (preferences.contains(tag) && millis - preferences.getLong(tag, -1) < ONE_DAY_MILLIS) {
            return false;
        }
        preferences.edit().putLong(tag, millis).apply();
        return true;
    }

    synchronized boolean shouldSendGlobalHeartBeat(long millis) {
        return shouldSendSdkHeartBeat(GLOBAL_TAG, millis);
    }
}
