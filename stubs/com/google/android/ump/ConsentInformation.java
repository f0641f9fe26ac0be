// Stand-in for the consent service's consent information; kept in memory, no server is asked.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    static final ConsentInformation INSTANCE = new ConsentInformation();
    int status;
    boolean formAvailable;

    /** Consent status: 0 unknown, 1 not required, 2 required, 3 obtained. */
    public int getConsentStatus() {
        return status;
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    /** Forgets the consent: status unknown, no form. */
    public void reset() {
        status = 0;
        formAvailable = false;
    }

    /** An update always finds consent required, with a form to ask for it. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        status = 2;
        formAvailable = true;
        // Called synchronously here; the SDK answers later, after asking its server.
        success.onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
