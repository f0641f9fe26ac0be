// Stand-in for the ads SDK's initialisation entry point; no ad network runs here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class n {
    /** Initialises on the main thread's next turn, as the SDK does, then tells the listener. */
    public static void a(Context context, com.google.android.gms.ads.z.c listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new com.google.android.gms.ads.z.b()));
    }
}
