// Stand-in for the consent service's form: showing it records consent as obtained.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {
    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        // Counts as obtained without showing anything; the real form asks the user.
        ConsentInformation.INSTANCE.status = 3;
        dismissedListener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
