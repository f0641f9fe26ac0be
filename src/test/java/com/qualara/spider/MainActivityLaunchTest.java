package com.qualara.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLaunchTest {

    @Test
    public void startsWithCanvasAndToolBarAndUndoRedoDisabled() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        CanvasPaintView canvas = activity.findViewById(R.id.canvas_view);
        assertTrue(canvas.viewWidth > 0 && canvas.viewHeight > 0);
        assertEquals(View.VISIBLE, activity.toolsView.getVisibility());
        assertTrue(activity.toolsView.getHeight() > 0);
        assertFalse(activity.toolsView.undoButton.isEnabled());
        assertFalse(activity.toolsView.redoButton.isEnabled());
    }
}
