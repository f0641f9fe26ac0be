/*
 * Draws a five-column grid of rounded color swatches, starting with preset colors from resources
 * and extended by addColor with colors not already present. The presets and cell sizes are set up
 * only after the first global layout, because cell width is a fifth of the measured view width;
 * before that nothing is drawn. Each layout recomputes the row count, sets the view's own height
 * to fit all rows, and redraws. pixelAt renders the view offscreen and returns the drawn color at
 * a point.
 */
package com.qualara.spider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class ToolsViewColorGrid extends View {

    /**
     * Swatch colors in drawing order: row by row, five per row, presets first.
     */
    ArrayList<Integer> colors = new ArrayList<>();
    Paint paint = new Paint();

    /**
     * Fifty preset colors read once in the constructor and copied into colors after the first
     * layout.
     */
    int[] presetColors;
    float viewWidth, viewHeight;
    /**
     * rowCount is a float but holds a whole number produced by integer division.
     */
    float cornerRadius, gap, cellWidth, cellHeight, rowCount;

    public ToolsViewColorGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        presetColors = new int[]{
                context.getResources().getColor(R.color.color_panel_1),
                context.getResources().getColor(R.color.color_panel_2),
                context.getResources().getColor(R.color.color_panel_3),
                context.getResources().getColor(R.color.color_panel_4),
                context.getResources().getColor(R.color.color_panel_5),
                context.getResources().getColor(R.color.color_panel_6),
                context.getResources().getColor(R.color.color_panel_7),
                context.getResources().getColor(R.color.color_panel_8),
                context.getResources().getColor(R.color.color_panel_9),
                context.getResources().getColor(R.color.color_panel_10),
                context.getResources().getColor(R.color.color_panel_11),
                context.getResources().getColor(R.color.color_panel_12),
                context.getResources().getColor(R.color.color_panel_13),
                context.getResources().getColor(R.color.color_panel_14),
                context.getResources().getColor(R.color.color_panel_15),
                context.getResources().getColor(R.color.color_panel_16),
                context.getResources().getColor(R.color.color_panel_17),
                context.getResources().getColor(R.color.color_panel_18),

                context.getResources().getColor(R.color.color_panel_1_2),
                context.getResources().getColor(R.color.color_panel_2_2),
                context.getResources().getColor(R.color.color_panel_3_2),
                context.getResources().getColor(R.color.color_panel_4_2),
                context.getResources().getColor(R.color.color_panel_5_2),
                context.getResources().getColor(R.color.color_panel_6_2),
                context.getResources().getColor(R.color.color_panel_7_2),
                context.getResources().getColor(R.color.color_panel_8_2),
                context.getResources().getColor(R.color.color_panel_9_2),
                context.getResources().getColor(R.color.color_panel_10_2),
                context.getResources().getColor(R.color.color_panel_11_2),
                context.getResources().getColor(R.color.color_panel_12_2),
                context.getResources().getColor(R.color.color_panel_13_2),
                context.getResources().getColor(R.color.color_panel_14_2),
                context.getResources().getColor(R.color.color_panel_15_2),
                context.getResources().getColor(R.color.color_panel_16_2),

                context.getResources().getColor(R.color.color_panel_1_3),
                context.getResources().getColor(R.color.color_panel_2_3),
                context.getResources().getColor(R.color.color_panel_3_3),
                context.getResources().getColor(R.color.color_panel_4_3),
                context.getResources().getColor(R.color.color_panel_5_3),
                context.getResources().getColor(R.color.color_panel_6_3),
                context.getResources().getColor(R.color.color_panel_7_3),
                context.getResources().getColor(R.color.color_panel_8_3),
                context.getResources().getColor(R.color.color_panel_9_3),
                context.getResources().getColor(R.color.color_panel_10_3),
                context.getResources().getColor(R.color.color_panel_11_3),
                context.getResources().getColor(R.color.color_panel_12_3),
                context.getResources().getColor(R.color.color_panel_13_3),
                context.getResources().getColor(R.color.color_panel_14_3),
                context.getResources().getColor(R.color.color_panel_15_3),
                context.getResources().getColor(R.color.color_panel_16_3),
        };

        // Wait for the first layout so the view's width is known
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed on the first call so later layout passes don't append the presets again,
                // which would duplicate every color.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                loadPresets();
                layoutGrid();
            }
        });
    }

    private void loadPresets()
    {
        // Presets are added without the duplicate check that addColor applies.
        for(int preset: presetColors)
            colors.add(preset);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void layoutGrid()
    {
        viewWidth = getWidth();
        viewHeight = getHeight();

        gap = 8;
        // Integer division plus one: 50 colors and 51 colors both give 11 rows.
        rowCount = colors.size() / 5 + 1;
        cornerRadius = 12;
        // Cells are square, each a fifth of the width. A 1000 px view gets 200 px cells and, with
        // 11 rows, a height of 11 * 200 + 8 = 2208 px.
        cellWidth = viewWidth / 5;
        cellHeight = cellWidth;

        // Request parent layout to resize it to the proper height
        getLayoutParams().height = (int)(rowCount * cellHeight + gap);
        requestLayout();
        postInvalidate(); // update View
    }

    /**
     * Turns a column x and row y into a swatch rectangle. The gap insets only the left and top
     * edges, and offset pulls all four edges inward. With 200 px cells, column 1, row 0 and offset
     * 2 give left 210, top 10, right 398, bottom 198.
     */
    private RectF cellRect(float x, float y, int offset)
    {
        return new RectF(
                x * cellWidth + gap + offset,
                y * cellHeight + gap + offset,
                x * cellWidth + cellWidth - offset,
                y * cellHeight + cellHeight - offset);
    }

    public boolean addColor(int color)
    {
        // contains compares Integer values with equals, so the same ARGB value is never added
        // twice. The return value tells whether the grid grew.
        if(!colors.contains(color))
        {
            colors.add(color);
            // Relayout so the row count and view height grow when the new color starts a row.
            layoutGrid();
            return true;
        }
        else{
            return false;
        }
    }


    /**
     * Draws the whole view into a new ARGB_8888 bitmap on each call and returns that bitmap's
     * pixel. x and y must lie inside the view, or getPixel throws IllegalArgumentException.
     */
    public int pixelAt(int x, int y)
    {
        Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        this.draw(canvas);
        return bm.getPixel(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Render color swatches
        for(int y = 0; y < rowCount; y++)
        {
            for(int x = 0; x < 5; x++)
            {
                // The last row may be partial; break stops at the first index past the end of the
                // list.
                if(y*5+x >= colors.size())
                    break;

                paint.setStyle(Paint.Style.FILL);
                // A light gray rectangle at full cell size sits under the color, which is drawn 2
                // px inset, so the gray shows as a border.
                paint.setColor(Color.rgb(200, 200, 200));
                canvas.drawRoundRect(cellRect(x, y, 0), 15, 15, paint);

                paint.setColor(colors.get(y*5+x));
                canvas.drawRoundRect(cellRect(x, y, 2), cornerRadius, cornerRadius, paint);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    public void setAddedColors(List<Integer> colors)
    {
        for(Integer color: colors)
            addColor(color);
    }
}
