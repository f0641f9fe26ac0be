package com.qualara.spider;

import android.graphics.Paint;

/**
 * Paint and geometry helpers shared by the canvas.
 */
public class PaintUtils {

    /**
     * A round-capped, anti-aliased stroke paint; colour and width are set per stroke.
     */
    public static Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Stroke style draws only the path's outline; with fill, each curve would be closed and
        // filled in.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    /**
     * Nothing is shared between paints, so there is nothing to prepare.
     */
    public static void init() {
    }

    /**
     * Arguments come as x1, x2, y1, y2, not point by point: (0, 3, 0, 4) gives 5.
     */
    public static float distanceBetweenPoints(float x1, float x2, float y1, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
