/*
 * Robolectric tests, with native graphics, for the options sheet and what its rows do. They cover
 * saving and exporting pictures, sharing through the FileProvider, starting a new drawing, privacy
 * consent, the store page, saving on back press, the periodic request to share the app, and
 * settings kept across a pause. Most tests start MainActivity through TestSupport and draw one
 * stroke so there is something to save. They then check toasts, started intents, dialogs or the
 * written bitmap. Tests that write a picture grant storage before starting.
 */
package com.qualara.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsJobsTest {

    @Test
    public void sheetListsItsRowsWithIconsAndATapPassesTheLabelAndCloses() {
        MainActivity activity = TestSupport.start();
        TestSupport.click(activity.findViewById(R.id.tools_view_icon_options));
        RecyclerView rows = activity.optionsFragment.getDialog().findViewById(R.id.recycler_drag_drop);
        List<String> labels = new ArrayList<>();
        // The loop reads only the children the RecyclerView has attached, so the equality below
        // also needs all seven rows laid out with an icon each.
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.option_name)).getText().toString());
            assertNotNull(((ImageView) rows.getChildAt(i).findViewById(R.id.imageViewOption)).getDrawable());
        }
        assertEquals(Arrays.asList("Save", "Change orientation", "New", "Share", "Preferences", "Privacy",
                "More by Example Studio"), labels);

        // Row 4 is Preferences. Its tap shows the coming-soon toast and dismisses the sheet.
        TestSupport.click(rows.getChildAt(4));
        assertEquals(activity.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.optionsFragment.isAdded());
    }

    @Test
    public void fastSaveWritesAWatermarkedPictureOnceSomethingIsDrawn() throws Exception {
        TestSupport.grantStorage();
        MainActivity activity = TestSupport.start();
        // Save choice 0 on an empty canvas only shows the nothing_to_save toast. The counter check
        // below shows that this attempt is not counted.
        TestSupport.saveAs(activity, 0);
        assertEquals(activity.getString(R.string.nothing_to_save), ShadowToast.getTextOfLatestToast());

        TestSupport.stroke(activity, 50, 250, 200);
        TestSupport.saveAs(activity, 0);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("saveCount", 0));
        Bitmap picture = TestSupport.lastSaved(activity);
        // This save is expected at 320 by 470 with a watermark. The stroke's pixel is checked
        // loosely, as red below 64, rather than as exact black.
        assertEquals(320, picture.getWidth());
        assertEquals(470, picture.getHeight());
        assertTrue(Color.red(picture.getPixel(150, 200)) < 64);
        assertTrue(TestSupport.watermarked(picture));
    }

    @Test
    public void exportsAtTheSizeChosenWithTheWatermarkOrWithoutItAfterTheVideo() throws Exception {
        TestSupport.grantStorage();
        MainActivity activity = TestSupport.start();
        TestSupport.stroke(activity, 50, 250, 200);

        // Size choice 1 exports 1080 by 1920 and choice 3 exports 1200 by 630. The button pressed
        // on the next dialog decides the watermark: negative keeps it, and positive, through the
        // video, leaves it out.
        TestSupport.saveAs(activity, 1);
        Bitmap portrait = TestSupport.exportWith(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1080, portrait.getWidth());
        assertEquals(1920, portrait.getHeight());
        assertTrue(TestSupport.watermarked(portrait));

        TestSupport.saveAs(activity, 3);
        Bitmap landscape = TestSupport.exportWith(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1200, landscape.getWidth());
        assertEquals(630, landscape.getHeight());
        assertFalse(TestSupport.watermarked(landscape));
    }

    @Test
    public void shareSendsTheWatermarkedPictureThroughTheFileProvider() throws Exception {
        TestSupport.grantStorage();
        // Built with a controller rather than TestSupport.start so that the activity can be
        // paused, stopped and destroyed at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Registers a receiver for image/jpg sends so that the share intent has a target to
        // resolve to.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpg"), messenger);
        TestSupport.stroke(activity, 50, 250, 200);

        TestSupport.option(activity, "Share");
        // Sharing starts a chooser whose wrapped intent is the ACTION_SEND carrying the picture's
        // Uri.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri must come from the app's FileProvider authority and must open, through the
        // content resolver, into a watermarked picture 320 wide.
        assertEquals("com.qualara.spider.fileprovider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            assertEquals(320, picture.getWidth());
            assertTrue(TestSupport.watermarked(picture));
        }
        // The activity keeps the shared Uri in a private field, read here by name.
        assertEquals(uri, TestSupport.privateField(activity, "sharedUri"));
        controller.pause().stop().destroy();
    }

    @Test
    public void newAsksFirstAndClearsOnlyWhenConfirmed() {
        MainActivity activity = TestSupport.start();
        TestSupport.stroke(activity, 50, 250, 200);
        TestSupport.option(activity, "New");
        // Declining keeps the drawing: there are still two history entries, and the stroke's pixel
        // is still black.
        TestSupport.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, TestSupport.history(activity).history.length());
        assertEquals(Color.BLACK, TestSupport.canvas(activity).bitmap.getPixel(150, 200));

        // A second layer is added so that a confirmed New can be seen to shrink the stack to one
        // layer. It also resets history to its single entry, clears the points and pixels, and
        // disables undo.
        activity.addLayer();
        TestSupport.option(activity, "New");
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, activity.layerStack.layers.size());
        assertEquals(1, TestSupport.history(activity).history.length());
        assertTrue(TestSupport.canvas(activity).points.isEmpty());
        assertEquals(0, TestSupport.canvas(activity).bitmap.getPixel(150, 200));
        assertFalse(activity.toolsView.undoButton.isEnabled());
    }

    @Test
    public void privacyShowsTheFormOrAsksForConsentAgain() {
        MainActivity activity = TestSupport.start();
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(activity);
        // Requests a consent update with callbacks that do nothing before the first Privacy tap.
        // After reset, Privacy is expected to ask again, leaving status 3 and a form available.
        consent.requestConsentInfoUpdate(activity, null, () -> { }, error -> { });
        TestSupport.option(activity, "Privacy");
        assertEquals(3, consent.getConsentStatus());

        consent.reset();
        TestSupport.option(activity, "Privacy");
        assertEquals(3, consent.getConsentStatus());
        assertTrue(consent.isConsentFormAvailable());
    }

    @Test
    public void moreOpensTheStorePage() {
        MainActivity activity = TestSupport.start();
        TestSupport.option(activity, "More by Example Studio");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the start of the store address is checked.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/dev"));
    }

    @Test
    public void changeOrientationSaysComingSoon() {
        MainActivity activity = TestSupport.start();
        TestSupport.option(activity, "Change orientation");
        assertEquals(activity.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOffersToSaveAndClosesOnceSavedOrAtOnce() {
        TestSupport.grantStorage();
        MainActivity activity = TestSupport.start();
        TestSupport.stroke(activity, 50, 250, 200);
        // Back after drawing asks first. The positive answer opens the save choices, and the
        // activity stays open until item 0 is saved, then finishes.
        activity.onBackPressed();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        TestSupport.dialog().getListView().performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        MainActivity other = TestSupport.start();
        other.onBackPressed();
        // Here the negative answer closes the activity without saving.
        TestSupport.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void everyFiftiethSaveAsksToShareTheAppAndThanksForIt() {
        TestSupport.grantStorage();
        MainActivity activity = TestSupport.start();
        // Sets the counter to 49 so that the next save makes 50, the save that asks the user to
        // share the app.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("saveCount", 49).apply();
        TestSupport.stroke(activity, 50, 250, 200);
        TestSupport.saveAs(activity, 0);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.recommend_app)));

        // An OK result from the chooser is answered with the gracias toast.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.gracias), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsComeBackAfterPauseAndResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Changing the public settings fields and then pausing should store them. A fresh activity
        // shows them again in the canvas's brush, colour and eraser configs.
        activity.brushSettings.size = 40;
        activity.gridSettings.color = Color.YELLOW;
        activity.rubberSettings.width = 33;
        controller.pause();
        // A new start reads what the pause wrote.
        MainActivity next = TestSupport.start();
        assertEquals(40, TestSupport.canvas(next).brushConfig.size);
        assertEquals(Color.YELLOW, TestSupport.canvas(next).colorConfig.color);
        assertEquals(33, TestSupport.canvas(next).eraserConfig.width);
    }
}
