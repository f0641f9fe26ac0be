/*
 * Opens the brush and grid sheets and the colour selector under Robolectric and plays touches on
 * their pickers, bars and swatches. After each touch it checks that the canvas view's settings and
 * the sheet's own swatches change at once, before any OK. Reset buttons must bring back size 2,
 * distance 50, a black start colour, no mirroring and a white background, and OK buttons must
 * dismiss their fragment. The third test follows the activity's private list of chosen colours
 * across two openings of the selector, showing that a confirmed colour is put first in the grid
 * and kept once.
 */
package com.qualara.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelJobsTest {

    /**
     * Reads a solid background colour; throws ClassCastException if the background is not a
     * ColorDrawable.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void brushPanelChangesReachTheCanvasAndResetRestoresDefaults() {
        MainActivity activity = TestSupport.start();
        CanvasPaintView canvas = TestSupport.canvas(activity);
        TestSupport.click(activity.findViewById(R.id.tools_view_icon_brush));
        Dialog sheet = activity.brushFragment.getDialog();
        // Opening the sheet marks the brush panel open on the canvas.
        assertTrue(canvas.brushPanelOpen);

        NumberPicker size = sheet.findViewById(R.id.npBrushSize);
        // One increment takes the size from its default of 2 to 3.
        TestSupport.tapIncrement(size);
        assertEquals(3, canvas.brushConfig.size);

        SeekBar distance = sheet.findViewById(R.id.seekbar_dist_brush);
        // A touch that leaves the thumb where it is keeps the value.
        TestSupport.slide(distance, 0.5f);
        assertEquals(50, canvas.brushConfig.distance, 0);
        TestSupport.slide(distance, 0.8f);
        // The link distance scales with the shorter side of the canvas.
        float side = Math.min(canvas.viewWidth, canvas.viewHeight);
        // Read back rather than assumed to be 80, so the check holds wherever the touch at 80% of
        // the width lands.
        float d = distance.getProgress();
        assertEquals("" + (int) d, ((TextView) sheet.findViewById(R.id.dist_label)).getText().toString());
        // Threshold is side × 0.5 × (0.01 + d³ × 0.000001); at d = 80 the bracket is 0.01 + 0.512
        // = 0.522, so a 1000-pixel side gives 261.
        assertEquals(side * 0.5f * (0.01f + d * d * d * 0.000001f), canvas.threshold, 0.01f);

        SeekBar softness = sheet.findViewById(R.id.seekbar_soft_brush);
        TestSupport.slide(softness, 0.5f);
        assertEquals(50, canvas.brushConfig.softness, 0);
        TestSupport.slide(softness, 0.95f);
        float s = softness.getProgress();
        // Density is s³ × 0.000001 times the canvas refresh factor; at s = 95 that is 0.857375
        // times the factor.
        assertEquals(s * s * s * 0.000001f * canvas.refreshFactor, canvas.density, 0.0001f);

        TestSupport.click(sheet.findViewById(R.id.panel_brush_start_color));
        ColorSelectorFragment picker = (ColorSelectorFragment) activity.getSupportFragmentManager().findFragmentByTag("brushStartColor");
        assertNotNull(picker);
        // Starting from a black start colour, the red bar at its end gives pure red, which reaches
        // both the canvas and the sheet's swatch before OK.
        TestSupport.slide(picker.selector.redBar, 1f);
        assertEquals(Color.RED, canvas.brushConfig.startColor);
        assertEquals(Color.RED, background(sheet.findViewById(R.id.panel_brush_start_color)));
        // OK closes only the selector; the brush sheet stays open for the reset below.
        TestSupport.click(picker.getDialog().findViewById(R.id.tools_color_selector_ok));

        TestSupport.click(sheet.findViewById(R.id.panel_brush_reset));
        assertEquals(2, size.getValue());
        assertEquals(50, distance.getProgress());
        assertEquals(2, canvas.brushConfig.size);
        assertEquals(Color.BLACK, canvas.brushConfig.startColor);
        // Reset puts the distance back to 50, and 50³ × 0.000001 = 0.125, so the threshold is side
        // × 0.5 × 0.135.
        assertEquals(side * 0.5f * (0.01f + 0.125f), canvas.threshold, 0.01f);

        TestSupport.click(sheet.findViewById(R.id.panel_brush_ok));
        assertFalse(activity.brushFragment.isAdded());
    }

    @Test
    public void gridPanelTogglesMirrorAndTheBackgroundFollowsTheColour() {
        MainActivity activity = TestSupport.start();
        CanvasPaintView canvas = TestSupport.canvas(activity);
        TestSupport.click(activity.findViewById(R.id.tools_view_icon_grid));
        Dialog sheet = activity.gridFragment.getDialog();
        View mirror = sheet.findViewById(R.id.toggle_mirror_grid);

        TestSupport.click(mirror);
        assertTrue(mirror.isSelected());
        // One click both selects the toggle and sets mirroring in the canvas colour settings.
        assertTrue(canvas.colorConfig.mirrored);

        TestSupport.click(sheet.findViewById(R.id.panel_grid_color_back));
        ColorSelectorFragment picker = (ColorSelectorFragment) activity.getSupportFragmentManager().findFragmentByTag("gridBackgroundColor");
        TestSupport.slide(picker.selector.redBar, 0f);
        TestSupport.slide(picker.selector.greenBar, 0f);
        // From a white background, red and green at zero leave only blue at 255, pure blue; the
        // canvas follows while the selector is still open.
        assertEquals(Color.BLUE, background(canvas));
        assertEquals(Color.BLUE, background(sheet.findViewById(R.id.panel_grid_color_back)));
        TestSupport.click(picker.getDialog().findViewById(R.id.tools_color_selector_ok));

        TestSupport.click(sheet.findViewById(R.id.panel_grid_reset));
        assertFalse(mirror.isSelected());
        assertFalse(canvas.colorConfig.mirrored);
        // Reset clears mirroring and the background goes back to white.
        assertEquals(Color.WHITE, background(canvas));

        TestSupport.click(sheet.findViewById(R.id.panel_grid_ok));
        assertFalse(activity.gridFragment.isAdded());
    }

    /**
     * Assumes the brush sheet is open; opens its start colour selector again and finds it by tag.
     */
    private static ColorSelectorFragment openBrushPicker(MainActivity activity) {
        TestSupport.click(activity.brushFragment.getDialog().findViewById(R.id.panel_brush_start_color));
        return (ColorSelectorFragment) activity.getSupportFragmentManager().findFragmentByTag("brushStartColor");
    }

    /** Taps the middle of the grid's cell in column 0 of the given row. */
    private static void tapCell(ToolsViewColorGrid grid, int row) {
        // x is half of gap plus cell width; y is row + 0.5 cell heights down, with no gap counted
        // between rows.
        float x = (grid.gap + grid.cellWidth) / 2, y = grid.cellHeight * (row + 0.5f);
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point, 20 ms apart, make a tap.
        TestSupport.touch(grid, t, t, MotionEvent.ACTION_DOWN, x, y);
        TestSupport.touch(grid, t, t + 20, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void colourPickerPicksSwatchesSkipsEmptyCellsAndAddsChosenColoursOnce() {
        MainActivity activity = TestSupport.start();
        TestSupport.click(activity.findViewById(R.id.tools_view_icon_brush));
        ColorSelectorFragment picker = openBrushPicker(activity);
        ToolsViewColorGrid grid = picker.selector.colorGrid;
        int firstPreset = activity.getResources().getColor(R.color.color_panel_1);
        // Counted before any colour has been chosen.
        int presets = grid.colors.size();
        // The test takes rows of five: with 20 colours, row 4 column 0 is index 20, one past the
        // last, so that tap hits an empty cell; this holds only when the count is a multiple of
        // five.
        int lastRow = presets / 5;

        tapCell(grid, 0);
        assertEquals(firstPreset, activity.brushSettings.startColor);
        assertEquals(firstPreset, background(picker.selector.finalColorView));
        tapCell(grid, lastRow);
        // The tap on the empty cell leaves the start colour unchanged.
        assertEquals(firstPreset, activity.brushSettings.startColor);

        TestSupport.slide(picker.selector.blueBar, 1f);
        // Blue at full on top of the first preset's red and green.
        int custom = Color.rgb(Color.red(firstPreset), Color.green(firstPreset), 255);
        assertEquals(custom, activity.brushSettings.startColor);
        TestSupport.click(picker.getDialog().findViewById(R.id.tools_color_selector_ok));
        assertFalse(picker.isAdded());
        // Only the confirmed colour is recorded, not the preset tapped on the way to it.
        assertEquals(Collections.singletonList(custom), TestSupport.privateField(activity, "selectedColors"));

        picker = openBrushPicker(activity);
        grid = picker.selector.colorGrid;
        // On reopening, the confirmed colour comes before the presets.
        assertEquals(custom, (int) grid.colors.get(0));
        assertEquals(presets + 1, grid.colors.size());
        tapCell(grid, 0);
        TestSupport.click(picker.getDialog().findViewById(R.id.tools_color_selector_ok));
        // Picking and confirming the same colour again does not add it a second time.
        assertEquals(Collections.singletonList(custom), TestSupport.privateField(activity, "selectedColors"));
        assertEquals(custom, TestSupport.canvas(activity).brushConfig.startColor);
    }
}
