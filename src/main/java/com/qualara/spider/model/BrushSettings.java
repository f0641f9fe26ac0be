package com.qualara.spider.model;

import android.graphics.Color;

/**
 * Brush settings: size 1..99, distance and softness 0..100 as the panel's controls give them.
 */
public class BrushSettings {
    public int startColor;
    public int size;
    public float distance;
    public float softness;
    public int style;

    public BrushSettings() {
        reset();
    }

    /**
     * Defaults: black, size 2, distance and softness at the middle of 0..100, style 0.
     */
    public void reset() {
        startColor = Color.BLACK;
        size = 2;
        distance = 50;
        softness = 50;
        style = 0;
    }
}
