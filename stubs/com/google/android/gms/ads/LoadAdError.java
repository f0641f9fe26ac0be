// Stand-in for the ads SDK's load error type; no ad network runs here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
