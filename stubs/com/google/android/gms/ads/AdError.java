// Stand-in for the ads SDK's ad error type; no ad network runs here.
package com.google.android.gms.ads;

public class AdError {
}
