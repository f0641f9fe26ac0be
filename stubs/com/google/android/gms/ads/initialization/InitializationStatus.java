// Stand-in for the ads SDK's initialisation status; no ad network runs here.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
