/*
 * Checks two rules without touches: a canvas view with no layout floors its link distance and
 * density at 1, and the colour grid drops repeated colours while addColor reports whether it added
 * one.
 */
package com.qualara.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.ViewGroup;

import com.qualara.spider.model.BrushSettings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelRulesTest {

    @Test
    public void applySettingsFloorsTheLinkDistanceAtOnePixelBeforeLayout() {
        MainActivity activity = TestSupport.start();
        BrushSettings brush = new BrushSettings();
        brush.distance = 100;
        // Distance 100 makes the bracket 0.01 + 100³ × 0.000001 = 1.01, but a side of 0 still
        // makes the threshold 0 before the floor.
        brush.softness = 100;

        // Before layout the view has no size, so the link distance is its floor of 1 pixel.
        CanvasPaintView unlaid = new CanvasPaintView(activity, null);
        unlaid.applySettings(brush, null, null);
        assertEquals(1f, unlaid.threshold, 0f);
        assertEquals(1f, unlaid.density, 0.0001f);
    }

    @Test
    public void colourGridKeepsEachColourOnce() {
        MainActivity activity = TestSupport.start();
        ToolsViewColorGrid grid = new ToolsViewColorGrid(activity, null);
        grid.setLayoutParams(new ViewGroup.LayoutParams(250, 0));
        // Cyan appears twice in the input.
        grid.setAddedColors(Arrays.asList(Color.CYAN, Color.MAGENTA, Color.CYAN));
        assertEquals(Arrays.asList(Color.CYAN, Color.MAGENTA), grid.colors);
        // A colour already present gives false and is not added, as the size of 3 after adding
        // yellow shows.
        assertFalse(grid.addColor(Color.MAGENTA));
        assertTrue(grid.addColor(Color.YELLOW));
        assertEquals(3, grid.colors.size());
    }
}
