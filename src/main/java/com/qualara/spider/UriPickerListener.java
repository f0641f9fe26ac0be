/*
 * Callbacks for a picked Uri and for a changed boolean flag.
 */
package com.qualara.spider;

import android.net.Uri;

public interface UriPickerListener {
    void onUriPicked(Uri uri);
    void onFlagChanged(boolean isBackToBeModified);
}
