// Stand-in for the ads SDK's initialisation listener; no ad network runs here.
package com.google.android.gms.ads.z;

public interface c {
    void a(b initializationStatus);
}
