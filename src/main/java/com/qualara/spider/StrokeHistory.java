/*
 * Records a drawing as a list of strokes, each with a start point, a point list and a colour,
 * alongside page and drawing settings.
 */
package com.qualara.spider;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * A drawing recorded as its strokes, plus pageId, h, strokeWidth, brushMode, mirrored and style.
 */
public class StrokeHistory {
    int pageId;
    int h;
    int strokeWidth;
    boolean brushMode;
    boolean mirrored;
    int style;
    ArrayList<Stroke> strokes = new ArrayList<>();

    public void addStroke(PointF start, ArrayList<PointF> points, int color) {
        strokes.add(new Stroke(start, points, color));
    }

    class Stroke {
        PointF startPoint = new PointF();
        ArrayList<PointF> points = new ArrayList<>();
        int color;

        public Stroke(PointF start, ArrayList<PointF> allPoints, int color) {
            // Copies the start coordinates into this stroke's own PointF; the points list is kept
            // by reference.
            this.startPoint.set(start);
            this.points = allPoints;
            this.color = color;
        }
    }
}
