// Stand-in for the ads SDK's banner view: a plain, empty View; no ad network runs here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Does nothing here; the SDK loads a banner and calls the listener.
     */
    public void loadAd(AdRequest request) {
    }
}
