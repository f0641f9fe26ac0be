/*
 * Single launch check. After TestSupport.start, the canvas has a nonzero size and the tool bar is
 * visible and laid out, with undo and redo disabled. The consent status reads 3, and a rewarded ad
 * has been stored in a private field of the activity.
 */
package com.qualara.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLaunchTest {

    @Test
    public void startsWithCanvasAndToolBarAndUndoRedoDisabled() {
        MainActivity activity = TestSupport.start();
        CanvasPaintView canvas = activity.findViewById(R.id.canvas_view);
        assertTrue(canvas.viewWidth > 0 && canvas.viewHeight > 0);
        assertEquals(View.VISIBLE, activity.toolsView.getVisibility());
        assertTrue(activity.toolsView.getHeight() > 0);
        assertFalse(activity.toolsView.undoButton.isEnabled());
        assertFalse(activity.toolsView.redoButton.isEnabled());
        // Consent was requested, its available form shown, and the ads initialised, which loads a
        // rewarded ad.
        assertEquals(3, UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());
        // The field is named by a string, so renaming rewardedAd breaks this test only when it
        // runs.
        assertNotNull(TestSupport.privateField(activity, "rewardedAd"));
        // Prints a summary to the test output; it asserts nothing.
        System.out.println("MainActivity started: canvas " + canvas.viewWidth + "x" + canvas.viewHeight
                + ", tool bar shown, undo and redo disabled");
    }
}
