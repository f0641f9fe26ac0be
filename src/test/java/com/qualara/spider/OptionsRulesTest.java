/*
 * Drives the Save option through the activity under Robolectric. The first test leaves storage
 * permission ungranted and checks the permission request and the toast shown on refusal. The
 * second test grants storage and starts with the network off. It checks that the dialog's positive
 * button after a square save gives a toast and a fresh dialog. After the network returns, it
 * checks that a square save comes out 1080 pixels high with no watermark colour at its corner.
 */
package com.qualara.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsRulesTest {

    @Test
    public void savingAsksForStorageAndARefusalSaysItIsNeeded() {
        MainActivity activity = TestSupport.start();
        TestSupport.option(activity, "Save");
        // Robolectric records the last permission request; checking index 1 requires the activity
        // to ask for at least two permissions, with write storage second.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[1]);
        // Replies as the system would, with request code 123 and both requested permissions
        // denied.
        activity.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.need_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVideoNeedsTheNetworkAndALoadedAdElseTheDialogComesBack() throws Exception {
        TestSupport.grantStorage();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be switched back on later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With a null active network the stubbed RewardedAd load reports an error on its
        // main-looper turn, so an ad asked for while starting offline never arrives.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = TestSupport.start();
        TestSupport.stroke(activity, 50, 250, 200);

        TestSupport.saveAs(activity, 2);
        AlertDialog first = TestSupport.dialog();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.internet_needed), ShadowToast.getTextOfLatestToast());
        // The positive press must put up a new dialog rather than leave the first one showing.
        assertNotSame(first, TestSupport.dialog());

        // Back online, but the ad that failed to load offline is still missing.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Finishes one export through the negative button, waiting for the saved toast, before
        // saving again.
        TestSupport.exportWith(activity, DialogInterface.BUTTON_NEGATIVE);
        TestSupport.saveAs(activity, 2);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.no_ad_loaded), ShadowToast.getTextOfLatestToast());
        // Waits for the saved toast, then reads the newest gallery picture; a square save is 1080
        // high and lacks the colour that watermarked samples.
        Bitmap square = TestSupport.exportWith(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1080, square.getHeight());
        assertFalse(TestSupport.watermarked(square));
    }
}
