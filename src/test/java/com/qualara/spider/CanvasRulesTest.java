/*
 * Checks two rules directly: MainActivity.constrainMatrix on hand-made scale-and-translate
 * matrices, and HistoryStore's list operations on entries that carry only a pointCount. The
 * HistoryStore is built with a null argument, so its checks use no activity.
 */
package com.qualara.spider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Matrix;

import com.qualara.spider.model.HistoryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanvasRulesTest {

    /**
     * Replaces the activity's transform with a scale followed by a translation, constrains it, and
     * returns scale x, translate x and translate y.
     */
    private static float[] constrained(MainActivity activity, float scale, float dx, float dy) {
        activity.transform = new Matrix();
        activity.transform.setScale(scale, scale);
        activity.transform.postTranslate(dx, dy);
        activity.constrainMatrix();
        float[] m = new float[9];
        activity.transform.getValues(m);
        return new float[]{m[Matrix.MSCALE_X], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]};
    }

    @Test
    public void constrainMatrixKeepsTheCanvasCoveringTheView() {
        MainActivity activity = TestSupport.start();
        int w = TestSupport.canvas(activity).viewWidth;
        // Worked example: at scale 2 the canvas spans 2w, so translate x may range from -w to 0. A
        // value of -2w leaves a gap of w on the right and is moved to -w; the same holds for y
        // with h.
        int h = TestSupport.canvas(activity).viewHeight;
        // Below 1 the scale and the translation are reset.
        assertArrayEquals(new float[]{1, 0, 0}, constrained(activity, 0.5f, -20, -20), 0.01f);
        // A gap at the left or top edge is closed.
        assertArrayEquals(new float[]{2, 0, 0}, constrained(activity, 2, 40, 30), 0.01f);
        // A gap at the right or bottom edge is closed.
        assertArrayEquals(new float[]{2, -w, -h}, constrained(activity, 2, -2 * w, -2 * h), 0.01f);
        // Inside the bounds nothing moves.
        assertArrayEquals(new float[]{2, -10, -20}, constrained(activity, 2, -10, -20), 0.01f);
    }

    /**
     * Each count becomes one entry, appended in order, so the last count given is the latest
     * value.
     */
    private static HistoryStore storeWithPointCounts(int... counts) {
        HistoryStore store = new HistoryStore(null);
        for (int count : counts) {
            HistoryEntry entry = new HistoryEntry();
            entry.pointCount = count;
            store.addEntry(entry);
        }
        return store;
    }

    @Test
    public void historyTrimsCountFromTheRightEnd() {
        HistoryStore store = storeWithPointCounts(0, 10, 20, 30);
        assertEquals(30, store.getLatestValue());
        // getEntry counts back from the newest entry: 0 is 30 and 1 is 20. Index 4 lies past the
        // four entries, so it gives null.
        assertEquals(20, store.getEntry(1).pointCount);
        assertNull(store.getEntry(4));

        // removeLast(2) drops 30 and 20, leaving 0 and 10, with 10 as the latest.
        store.removeLast(2);
        assertEquals(2, store.history.length());
        assertEquals(10, store.getLatestValue());

        store = storeWithPointCounts(0, 10, 20, 30);
        // Trimming leaves two entries, 20 and 30, so one step back from the newest is 20.
        store.trimOldest(2);
        assertEquals(2, store.history.length());
        assertEquals(20, store.getEntry(1).pointCount);

        // After a reset, -1 marks the empty history, and no path can be found.
        store.resetHistory();
        assertEquals(-1, store.getLatestValue());
        assertNull(store.findPathById(1));
    }
}
