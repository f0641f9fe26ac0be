package com.qualara.spider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Combines red, green and blue sliders, a color grid and preview swatches, inflated from a layout,
 * into one color-picking panel. Moving a slider rebuilds the color from that slider's value and
 * the other two channels of the current color. The result updates the preview and goes to the
 * listener with the tag given in setListener. applyColor takes the same path and then moves the
 * sliders, which fires their handlers again. setListener must be called before any color change,
 * since setColor calls the listener without a null check.
 */
public class ToolsViewColorSelector extends ConstraintLayout {

    /**
     * Current color; each slider handler reads the other two channels from it, so it must hold the
     * last value set.
     */
    public int color;
    private int tag;
    ColorPickListener listener;
    ImageView lastColorView;
    ImageView finalColorView;
    SeekBar redBar, blueBar, greenBar;
    TextView blueText, greenText, redText;
    public ToolsViewColorGrid colorGrid;

    public boolean addToGrid(int color){
        return colorGrid.addColor(color);
    }

    public void setListener(ColorPickListener listener, int tag)
    {
        this.listener = listener;
        this.tag = tag;
    }

    /**
     * Sets the color first, then the sliders. If any slider's progress changes, its handler
     * rebuilds the color with Color.rgb, so an applied alpha is replaced by full opacity and the
     * listener is called again.
     */
    public void applyColor(int color){
        setColor(color);
        setSeekbarValues(color);
    }

    private void setColor(int color)
    {
        this.color = color;
        finalColorView.setBackgroundColor(color);

        // Notify listener
        listener.onColorSelected(color, this.tag);
    }

    private void setSeekbarValues(int color)
    {
        redBar.setProgress(Color.red(color));
        greenBar.setProgress(Color.green(color));
        blueBar.setProgress(Color.blue(color));
    }

    /**
     * Shows the color in both previews without changing color or notifying the listener.
     */
    public void setColorLast(int color)
    {
        lastColorView.setBackgroundColor(color);
        finalColorView.setBackgroundColor(color);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews()
    {
        // Inflates into this view itself, so the findViewById calls below find its children.
        ViewGroup.inflate(getContext(), R.layout.tools_view_color_selector, this);

        // Init sliders
        redBar = findViewById(R.id.tools_color_selector_red);
        greenBar = findViewById(R.id.tools_color_selector_green);
        blueBar = findViewById(R.id.tools_color_selector_blue);

        // Init text views
        redText = findViewById(R.id.tools_color_selector_text_red);
        greenText = findViewById(R.id.tools_color_selector_text_green);
        blueText = findViewById(R.id.tools_color_selector_text_blue);

        // Init color views
        lastColorView = findViewById(R.id.tools_color_selector_last);
        finalColorView = findViewById(R.id.tools_color_selector_final);

        colorGrid = findViewById(R.id.tools_color_selector_grid);

        // Init color listeners
        redBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b)
            {
                // %03d pads to three digits, so 7 shows as 007.
                redText.setText(String.format("%03d", i));
                // Red comes from the slider while green and blue come from the current color, so
                // the three sliders edit one shared value.
                setColor(Color.rgb(i, Color.green(color), Color.blue(color)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        greenBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b)
            {
                greenText.setText(String.format("%03d", i));
                setColor(Color.rgb(Color.red(color), i, Color.blue(color)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        blueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b)
            {
                blueText.setText(String.format("%03d", i));
                setColor(Color.rgb(Color.red(color), Color.green(color), i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    public ToolsViewColorSelector(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }
}
