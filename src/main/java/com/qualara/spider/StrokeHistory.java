package com.qualara.spider;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * A drawing recorded as its strokes, plus width, h, color, softEdge, antiAlias and opacity.
 */
public class StrokeHistory {
    int width;
    int h;
    int color;
    boolean softEdge;
    boolean antiAlias;
    int opacity;
    ArrayList<Stroke> strokes = new ArrayList<>();

    public void addStroke(PointF start, ArrayList<PointF> points, int thickness) {
        strokes.add(new Stroke(start, points, thickness));
    }

    class Stroke {
        PointF startPoint = new PointF();
        ArrayList<PointF> points = new ArrayList<>();
        int thickness;

        public Stroke(PointF start, ArrayList<PointF> allPoints, int thickness) {
            // The start point is copied, but the points list is kept by reference, so later edits
            // by the caller show up in the stroke.
            this.startPoint.set(start);
            this.points = allPoints;
            this.thickness = thickness;
        }
    }
}
