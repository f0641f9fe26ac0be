// Stand-in for the ads SDK's ad request and its builder; no ad network runs here.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {
        /** Adds the extras for one mediation adapter; with no network there is no one to send them to. */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
