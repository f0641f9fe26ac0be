/*
 * Robolectric tests, with native graphics so that bitmap pixels are real. Each test drives
 * MainActivity through TestSupport strokes, taps, pinches and button clicks, then reads the layer
 * bitmap, HistoryStore, layer stack or transform. The tests cover what a stroke paints and
 * records, mirroring, pinch zoom and the double-tap reset, undo and redo with a new stroke
 * dropping the redo entry, and undo after the bitmap cache has lost an entry.
 */
package com.qualara.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasJobsTest {

    @Test
    public void strokePaintsLayerAndRecordsPathAndHistory() throws Exception {
        MainActivity activity = TestSupport.start();
        // Judged by the pixels checked below, this draws from x 50 to 250 at height 200. So (150,
        // 200) turns black, while (150, 100), away from the line, stays transparent 0.
        TestSupport.stroke(activity, 50, 250, 200);

        Bitmap layer = TestSupport.layerBitmap(activity);
        assertEquals(Color.BLACK, layer.getPixel(150, 200));
        assertEquals(0, layer.getPixel(150, 100));
        HistoryStore history = TestSupport.history(activity);
        JSONObject paths = history.layerPaths.getJSONObject(0);
        assertEquals(1, paths.getJSONArray("pathArray").length());
        assertEquals(1, activity.layerStack.layers.get(0).pathCount);
        // Two history entries: the starting one plus one for the stroke.
        assertEquals(2, history.history.length());
        assertTrue(activity.toolsView.undoButton.isEnabled());
    }

    @Test
    public void mirrorPaintsTheStrokeAgainAcrossTheVerticalCentre() {
        MainActivity activity = TestSupport.start();
        // Turns mirroring on through the grid dialog: open it, flip the toggle, then confirm with
        // OK.
        TestSupport.click(activity.findViewById(R.id.tools_view_icon_grid));
        TestSupport.click(activity.gridFragment.getDialog().findViewById(R.id.toggle_mirror_grid));
        TestSupport.click(activity.gridFragment.getDialog().findViewById(R.id.panel_grid_ok));
        assertTrue(activity.gridSettings.mirrored);

        TestSupport.stroke(activity, 40, 100, 300);
        Bitmap layer = TestSupport.layerBitmap(activity);
        int width = TestSupport.canvas(activity).viewWidth;
        // With mirroring on, the stroke from x 40 to 100 appears again at width - x. So x 70 and
        // width - 70 are both black, while the centre, which neither copy crosses, stays
        // transparent.
        assertEquals(Color.BLACK, layer.getPixel(70, 300));
        assertEquals(Color.BLACK, layer.getPixel(width - 70, 300));
        assertEquals(0, layer.getPixel(width / 2, 300));
    }

    @Test
    public void pinchZoomsInsideTheViewWithoutDrawingAndDoubleTapResets() {
        MainActivity activity = TestSupport.start();
        CanvasPaintView canvas = TestSupport.canvas(activity);
        TestSupport.pinch(canvas, 100, 150);

        float[] m = new float[9];
        activity.transform.getValues(m);
        // The pinch must zoom past 1.2 and still keep the canvas over the whole view. The
        // translations must be at most 0, and the scaled right and bottom edges must reach at
        // least the view size.
        assertTrue(m[Matrix.MSCALE_X] > 1.2f);
        assertTrue(m[Matrix.MTRANS_X] <= 0 && m[Matrix.MTRANS_Y] <= 0);
        assertTrue(m[Matrix.MSCALE_X] * canvas.viewWidth + m[Matrix.MTRANS_X] >= canvas.viewWidth);
        assertTrue(m[Matrix.MSCALE_Y] * canvas.viewHeight + m[Matrix.MTRANS_Y] >= canvas.viewHeight);
        // Only the starting entry remains and no points were recorded, so a pinch adds nothing to
        // the drawing.
        assertEquals(1, TestSupport.history(activity).history.length());
        assertTrue(canvas.points.isEmpty());
        // The pinch's first finger enables undo; with one entry undo keeps the canvas as it is.
        TestSupport.click(activity.toolsView.undoButton);
        assertEquals(1, activity.layerStack.layers.size());

        // Two down-up pairs at the same spot, 100 ms apart, each up 30 ms after its down. The test
        // expects this double tap to reset the transform to identity.
        long t = SystemClock.uptimeMillis();
        for (int tap = 0; tap < 2; tap++) {
            TestSupport.touch(canvas, t + tap * 100, t + tap * 100, MotionEvent.ACTION_DOWN, 150, 150);
            TestSupport.touch(canvas, t + tap * 100, t + tap * 100 + 30, MotionEvent.ACTION_UP, 150, 150);
        }
        assertTrue(activity.transform.isIdentity());
    }

    @Test
    public void undoAndRedoStepThroughEntriesAndANewStrokeDropsTheFuture() throws Exception {
        MainActivity activity = TestSupport.start();
        HistoryStore history = TestSupport.history(activity);
        TestSupport.stroke(activity, 50, 250, 100);
        // The layer's bitmapKey identifies the bitmap shown at each step. Undo is expected to
        // bring back firstKey, and redo secondKey.
        int firstKey = activity.layerStack.layers.get(0).bitmapKey;
        int firstPoints = TestSupport.canvas(activity).points.size();
        TestSupport.stroke(activity, 50, 250, 300);
        int secondKey = activity.layerStack.layers.get(0).bitmapKey;

        TestSupport.click(activity.toolsView.undoButton);
        assertEquals(firstKey, activity.layerStack.layers.get(0).bitmapKey);
        assertTrue(activity.toolsView.undoButton.isEnabled());
        assertTrue(activity.toolsView.redoButton.isEnabled());
        TestSupport.click(activity.toolsView.redoButton);
        assertEquals(secondKey, activity.layerStack.layers.get(0).bitmapKey);
        assertFalse(activity.toolsView.redoButton.isEnabled());

        // Undo followed by a new stroke drops the redo entry. History is then start, first stroke
        // and new stroke (3 entries). The points are the first stroke's plus 10 for the new one.
        // The layer shows y 100 but not the undone y 300.
        TestSupport.click(activity.toolsView.undoButton);
        TestSupport.stroke(activity, 50, 250, 400);
        assertEquals(3, history.history.length());
        assertEquals(firstPoints + 10, TestSupport.canvas(activity).points.size());
        assertEquals(2, history.layerPaths.getJSONObject(0).getJSONArray("pathArray").length());
        Bitmap layer = TestSupport.layerBitmap(activity);
        assertEquals(Color.BLACK, layer.getPixel(150, 100));
        assertEquals(0, layer.getPixel(150, 300));
    }

    @Test
    public void undoToAnEvictedBitmapStaysAndLaterStrokesStillUndo() {
        MainActivity activity = TestSupport.start();
        TestSupport.stroke(activity, 50, 250, 100);
        int firstKey = activity.layerStack.layers.get(0).bitmapKey;
        TestSupport.stroke(activity, 50, 250, 300);
        int secondKey = activity.layerStack.layers.get(0).bitmapKey;
        // Cache keys are the bitmap keys as strings. Removing the first stroke's bitmap leaves
        // undo with no bitmap to go back to.
        activity.bitmapCache.remove(Integer.toString(firstKey));

        // The test expects the layer to keep secondKey and both buttons to be disabled.
        TestSupport.click(activity.toolsView.undoButton);
        assertEquals(secondKey, activity.layerStack.layers.get(0).bitmapKey);
        assertFalse(activity.toolsView.undoButton.isEnabled());
        assertFalse(activity.toolsView.redoButton.isEnabled());

        // History still works afterwards: a new stroke can be undone back to secondKey, and a
        // further stroke still paints.
        TestSupport.stroke(activity, 50, 250, 400);
        TestSupport.click(activity.toolsView.undoButton);
        assertEquals(secondKey, activity.layerStack.layers.get(0).bitmapKey);
        TestSupport.stroke(activity, 50, 250, 200);
        assertEquals(Color.BLACK, TestSupport.layerBitmap(activity).getPixel(150, 200));
    }
}
