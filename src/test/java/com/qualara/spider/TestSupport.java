/*
 * Holds the helpers the Robolectric tests share: starting MainActivity, and reading its views and
 * private fields by reflection. It builds touch events for strokes, pinches, seek bars and number
 * pickers, and works the options sheet, the save dialogs and the gallery. Most helpers idle the
 * main looper after acting, so work posted to it, such as the stubbed ad callbacks, has run before
 * the caller checks results. Exports finish on a background thread, so awaitToast polls for the
 * saved toast before lastSaved reads the newest picture.
 */
package com.qualara.spider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Starts the activity and plays a user's part: touches (with a frame drawn after each move), taps and dialogs. */
final class TestSupport {
    private TestSupport() {
    }

    static MainActivity start() {
        // setup runs create, start and resume and makes the activity visible; idling afterwards
        // runs what those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static CanvasPaintView canvas(MainActivity activity) {
        return activity.findViewById(R.id.canvas_view);
    }

    static HistoryStore history(MainActivity activity) {
        return (HistoryStore) privateField(activity, "history");
    }

    static Object privateField(MainActivity activity, String name) {
        try {
            // getDeclaredField sees only fields declared in MainActivity itself, not inherited
            // ones.
            Field field = MainActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(activity);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures, so callers need no checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** A horizontal stroke from (x0, y) to (x1, y) in ten moves. */
    static void stroke(MainActivity activity, float x0, float x1, float y) {
        CanvasPaintView canvas = canvas(activity);
        // A throwaway frame the size of the view; drawing into it after each move runs the view's
        // draw between events, as a screen would.
        Bitmap frame = Bitmap.createBitmap(canvas.viewWidth, canvas.viewHeight, Bitmap.Config.ARGB_8888);
        long t = SystemClock.uptimeMillis();
        touch(canvas, t, t, MotionEvent.ACTION_DOWN, x0, y);
        for (int i = 1; i <= 10; i++) {
            // Step i puts the finger at x0 + (x1 − x0) × i / 10, 10 ms apart; for 50 to 250, step
            // 5 is at 150.
            touch(canvas, t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y);
            canvas.draw(new Canvas(frame));
        }
        // Lifts 20 ms after the last move, then idles so posted work runs.
        touch(canvas, t, t + 120, MotionEvent.ACTION_UP, x1, y);
        ShadowLooper.idleMainLooper();
    }

    static void touch(View view, long downTime, long time, int action, float x, float y) {
        // A single-pointer event with no meta keys, recycled after dispatch because obtain takes
        // it from a pool.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers about (cx, cy) spreading horizontally from 180 to 300 px apart. */
    static void pinch(View view, float cx, float cy) {
        long t = SystemClock.uptimeMillis();
        // The first finger goes down where the left pointer sits at a span of 180, cx − 90.
        touch(view, t, t, MotionEvent.ACTION_DOWN, cx - 90, cy);
        float[] spans = {180, 180, 220, 260, 300, 300};
        for (int i = 0; i < spans.length; i++) {
            // The first and last events add and lift pointer 1, with its index shifted into the
            // action; the four moves between spread the span through 180, 220, 260 and 300.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == spans.length - 1 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            MotionEvent event = twoFingers(t, t + 10 + i * 10, action, cx, cy, spans[i]);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // The remaining finger lifts at cx − 150, where the left pointer was at the final span of
        // 300.
        touch(view, t, t + 100, MotionEvent.ACTION_UP, cx - 150, cy);
        ShadowLooper.idleMainLooper();
    }

    private static MotionEvent twoFingers(long downTime, long time, int action, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 lies left of centre and pointer 1 right, each half a span away.
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Two pointers with no meta or button state, precisions of 1, and zero device id, edge
        // flags, source and flags.
        return MotionEvent.obtain(downTime, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static Bitmap layerBitmap(MainActivity activity) {
        // Looks up the first layer's picture in the activity's bitmap cache, keyed by its
        // bitmapKey as a decimal string.
        return activity.getCachedBitmap(Integer.toString(activity.layerStack.layers.get(0).bitmapKey));
    }

    /** Drags a seek bar's thumb from its middle to the given fraction of its width and lifts. */
    static void slide(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The touch starts at the middle, so a fraction of 0.5 does not move the thumb.
        touch(bar, t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        touch(bar, t, t + 20, MotionEvent.ACTION_MOVE, bar.getWidth() * fraction, y);
        touch(bar, t, t + 40, MotionEvent.ACTION_UP, bar.getWidth() * fraction, y);
    }

    /** Taps below a number picker's middle row, then lets the wheel settle while its window is drawn. */
    static void tapIncrement(NumberPicker picker) {
        long t = SystemClock.uptimeMillis();
        // 5 pixels above the bottom edge, which lands below the middle row.
        touch(picker, t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() - 5);
        touch(picker, t, t + 20, MotionEvent.ACTION_UP, picker.getWidth() / 2f, picker.getHeight() - 5);
        View root = picker.getRootView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Ten 50 ms looper steps, 500 ms in all, each followed by a draw of the whole window.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(frame));
        }
    }

    static void grantStorage() {
        // Grants both permissions before the activity starts; the first OptionsRulesTest test
        // leaves them ungranted and sees a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the options sheet and taps the row with this label. */
    static void option(MainActivity activity, String label) {
        click(activity.findViewById(R.id.tools_view_icon_options));
        RecyclerView rows = activity.optionsFragment.getDialog().findViewById(R.id.recycler_drag_drop);
        // Only rows attached as children are searched, so a label whose row is not laid out is not
        // found and fails the test.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.option_name);
            if (name.getText().toString().equals(label)) {
                click(rows.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    static AlertDialog dialog() {
        // The latest dialog Robolectric saw; a dialog of another class throws ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        click(dialog().getButton(button));
    }

    /** Picks an item of the save options list: 0 fast, 1 portrait, 2 square, 3 landscape. */
    static void saveAs(MainActivity activity, int item) {
        option(activity, "Save");
        // Clicks by position with no row view; the id passed is the position itself.
        dialog().getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until a toast shows this text, for work finished on a background thread. */
    static void awaitToast(MainActivity activity, int text) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, about 5 seconds; String.valueOf turns a missing
        // toast into "null" so the comparison cannot throw.
        for (int i = 0; i < 250 && !activity.getString(text).equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the toast never came.
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    /** Presses a watermark dialog button and gives back the picture saved once the export is done. */
    static Bitmap exportWith(MainActivity activity, int button) throws InterruptedException, IOException {
        // Clears old toasts so an earlier saved toast cannot end the wait at once.
        ShadowToast.reset();
        press(button);
        awaitToast(activity, R.string.saved);
        return lastSaved(activity);
    }

    /** The newest picture in the gallery. */
    static Bitmap lastSaved(MainActivity activity) throws IOException {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Queries every image in the default order and takes the last row as the newest.
        try (Cursor cursor = activity.getContentResolver().query(images, null, null, null, null)) {
            cursor.moveToLast();
            Uri uri = ContentUris.withAppendedId(images, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Whether the watermark's colour shows a little in from the bottom right corner. */
    static boolean watermarked(Bitmap picture) {
        // For a 1080-wide square: x = 972 and y = 1080 − 90 = 990.
        int x = picture.getWidth() * 9 / 10, y = picture.getHeight() - picture.getWidth() / 12;
        return Math.abs(Color.red(picture.getPixel(x, y)) - 0xD8) < 12 && Color.green(picture.getPixel(x, y)) < 48;
    }

    static void click(View view) {
        // Idles after the click so dialogs, fragments and toasts it posts exist before the next
        // step.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
