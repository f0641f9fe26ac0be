package com.qualara.spider.model;

import android.graphics.Color;

/**
 * Canvas background colour and whether strokes are mirrored.
 */
public class GridSettings {
    public int color;
    public boolean mirrored;

    public GridSettings() {
        reset();
    }

    /**
     * Defaults: white background, mirroring off.
     */
    public void reset() {
        color = Color.WHITE;
        mirrored = false;
    }
}
