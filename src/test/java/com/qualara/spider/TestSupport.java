package com.qualara.spider;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Starts the activity and plays a user's touches on its canvas, drawing a frame after each move. */
final class TestSupport {
    private TestSupport() {
    }

    static MainActivity start() {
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
            Field field = MainActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A horizontal stroke from (x0, y) to (x1, y) in ten moves. */
    static void stroke(MainActivity activity, float x0, float x1, float y) {
        CanvasPaintView canvas = canvas(activity);
        Bitmap frame = Bitmap.createBitmap(canvas.viewWidth, canvas.viewHeight, Bitmap.Config.ARGB_8888);
        long t = SystemClock.uptimeMillis();
        touch(canvas, t, t, MotionEvent.ACTION_DOWN, x0, y);
        for (int i = 1; i <= 10; i++) {
            touch(canvas, t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y);
            canvas.draw(new Canvas(frame));
        }
        touch(canvas, t, t + 120, MotionEvent.ACTION_UP, x1, y);
        ShadowLooper.idleMainLooper();
    }

    static void touch(View view, long downTime, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers about (cx, cy) spreading horizontally from 180 to 300 px apart. */
    static void pinch(View view, float cx, float cy) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, cx - 90, cy);
        float[] spans = {180, 180, 220, 260, 300, 300};
        for (int i = 0; i < spans.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == spans.length - 1 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            MotionEvent event = twoFingers(t, t + 10 + i * 10, action, cx, cy, spans[i]);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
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
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static Bitmap layerBitmap(MainActivity activity) {
        return activity.getCachedBitmap(Integer.toString(activity.layerStack.layers.get(0).bitmapKey));
    }

    /** Drags a seek bar's thumb from its middle to the given fraction of its width and lifts. */
    static void slide(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        touch(bar, t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        touch(bar, t, t + 20, MotionEvent.ACTION_MOVE, bar.getWidth() * fraction, y);
        touch(bar, t, t + 40, MotionEvent.ACTION_UP, bar.getWidth() * fraction, y);
    }

    /** Taps below a number picker's middle row, then lets the wheel settle while its window is drawn. */
    static void tapIncrement(NumberPicker picker) {
        long t = SystemClock.uptimeMillis();
        touch(picker, t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() - 5);
        touch(picker, t, t + 20, MotionEvent.ACTION_UP, picker.getWidth() / 2f, picker.getHeight() - 5);
        View root = picker.getRootView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(frame));
        }
    }

    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
