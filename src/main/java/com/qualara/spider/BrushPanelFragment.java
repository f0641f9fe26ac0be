/*
 * Bottom-sheet panel that edits one BrushSettings object, decoded from a JSON argument, and
 * reports each committed change to a host listener. onAttach picks the listener from the parent
 * fragment or the host context. onCreateView decodes the brush and wires the size picker, two 0 to
 * 100 seek bars, the colour swatch and the OK and reset buttons, and onResume pushes the brush
 * values back into those controls. The size preview is a drawable rebuilt from the preview view's
 * current width, so it is redrawn once layout has given that view a size. Dragging the sheet to
 * hidden dismisses the fragment through a sheet callback.
 */
package com.qualara.spider;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.qualara.spider.model.BrushSettings;

public class BrushPanelFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Host that receives brush changes; assigned in onAttach and set to null in onDetach.
     */
    BrushPanelListener listener;
    /**
     * Dismisses the fragment when the user drags the sheet fully down, so a hidden sheet does not
     * leave the dialog open.
     */
    private BottomSheetBehavior.BottomSheetCallback behaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View view, int i) {
            if (i == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View view, float v) {
        }
    };

    ImageView startColorView;
    TextView distLabel;
    TextView densityLabel;
    ImageView brushSizeView;
    SeekBar softSeekBar;
    SeekBar distSeekBar;
    NumberPicker sizePicker;
    AdView adView;

    /**
     * The settings being edited; this same instance is passed to every onBrushChanged call and is
     * assigned only from the "brush" argument in onCreateView.
     */
    private BrushSettings brush;

    public BrushPanelFragment() {

    }

    /**
     * Stores the brush JSON under "brush" in the arguments, which the framework keeps when it
     * recreates the fragment, instead of passing it through a constructor.
     */
    public static BrushPanelFragment newInstance(String strBrush) {
        BrushPanelFragment fragment = new BrushPanelFragment();
        Bundle bundle = new Bundle();
        bundle.putString("brush", strBrush);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Copies every brush value into the views; softness and distance are floats rounded for the
     * integer seek bars and labels, so 42.6 shows as 43. The view fields must already be set, so
     * this needs onCreateView to have run.
     */
    private void refreshControls() {
        setColor(brush.startColor);
        sizePicker.setValue(brush.size);
        distLabel.setText(String.valueOf(Math.round(brush.distance)));
        densityLabel.setText(String.valueOf(Math.round(brush.softness)));
        softSeekBar.setProgress(Math.round(brush.softness));
        distSeekBar.setProgress(Math.round(brush.distance));
        drawPreview(brush.size);
    }

    /**
     * Restores the brush's defaults in place, so the host keeps the same object, shows them, then
     * notifies the host.
     */
    private void resetBrush() {
        brush.reset();
        refreshControls();
        listener.onBrushChanged(brush);
    }

    /**
     * Builds a drawable the size of the preview view: a dashed outline of radius half the width
     * and a filled dot scaled so that size 99 fills it. With width 198 and size 50 the dot radius
     * is 198 / 99 * 50 / 2 = 50, against an outline radius of 99. The width is read when this
     * method runs, so before layout it is 0 and the drawable is empty.
     */
    private void drawPreview(final int brushSize) {
        final float viewWidth = brushSizeView.getWidth();
        ShapeDrawable d = new ShapeDrawable(new Shape()
        {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                float r = viewWidth / 2f;
                boolean antiAlias = true;
                float brushRadius = viewWidth / 99f * brushSize / 2f;
                paint.setAntiAlias(antiAlias);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                paint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
                canvas.drawCircle(r, r, r, paint);
                // Reuses the same paint in FILL style so the inner dot is solid.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(r, r, brushRadius, paint);
            }
        });
        int size = (int)viewWidth;
        d.setIntrinsicHeight(size);
        d.setIntrinsicWidth(size);
        brushSizeView.setImageDrawable(d);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the controls from the brush every time the fragment resumes.
        refreshControls();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog d, int style) {
        super.setupDialog(d, style);
        // The view only has a parent after setContentView, so the behavior can be read from the
        // parent's CoordinatorLayout params only after this call.
        View vi = View.inflate(getContext(), R.layout.fragment_bottom_brush, null);                    // create the dialog and set the contentView
        d.setContentView(vi);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) vi.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // add the callback to the bottom sheet
        if((behavior != null) && (behavior instanceof BottomSheetBehavior)){
            BottomSheetBehavior cc = ((BottomSheetBehavior) behavior);
            // Opens the sheet fully expanded rather than at its peek height.
            cc.setState(BottomSheetBehavior.STATE_EXPANDED);
            cc.addBottomSheetCallback(behaviorCallback);
        }
    }

    public void setColor(int color) {
        startColorView.setBackgroundColor(color);
    }

    /**
     * Start colour asks the host for a colour and reset restores defaults; both then fall through
     * to onBrushChanged. OK dismisses, and it and any other id return without notifying.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.panel_brush_start_color) {
            listener.onStartColorRequested();
        } else if (id == R.id.panel_brush_reset) {
            resetBrush();
        } else {
            if (id == R.id.panel_brush_ok) {
                dismiss();
            }
            return;
        }

        listener.onBrushChanged(brush);
    }

    /**
     * Prefers a parent fragment as the listener and falls back to the host context; whichever is
     * used must implement BrushPanelListener or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent != null) {
            listener = (BrushPanelListener) parent;
        } else {
            listener = (BrushPanelListener) context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            String jsonBrush = args.getString("brush");
            // Decodes the brush from the JSON stored by newInstance.
            brush = new Gson().fromJson(jsonBrush, BrushSettings.class);
        }
        View view = inflater.inflate(R.layout.fragment_bottom_brush, container, false);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView = view.findViewById(R.id.adView);
        sizePicker = view.findViewById(R.id.npBrushSize);
        startColorView = view.findViewById(R.id.panel_brush_start_color);
        brushSizeView = view.findViewById(R.id.imageView_brushSizeBack);
        distSeekBar = view.findViewById(R.id.seekbar_dist_brush);
        softSeekBar = view.findViewById(R.id.seekbar_soft_brush);
        distLabel = view.findViewById(R.id.dist_label);
        densityLabel = view.findViewById(R.id.density_label);
        // The range 1 to 99 matches the 99 divisor used in drawPreview.
        sizePicker.setMinValue(1);
        sizePicker.setMaxValue(99);
        sizePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Each picker step redraws the preview, stores the new size and notifies the host
                // at once.
                drawPreview(i1);
                brush.size = i1;
                listener.onBrushChanged(brush);
            }
        });
        view.findViewById(R.id.panel_brush_ok).setOnClickListener(this);
        view.findViewById(R.id.panel_brush_reset).setOnClickListener(this);
        startColorView.setOnClickListener(this);
        // Runs after the first layout, when the preview view has a real width, then removes itself
        // so later layout passes do not redraw.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                drawPreview(brush.size);
            }
        });
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        // Requests a banner ad for the panel; the listener callbacks above are empty.
        adView.loadAd(adRequest);
        softSeekBar.setMax(100);
        softSeekBar.setProgress((int)brush.softness);
        // The label follows the thumb live, but the brush is changed and the host is told only
        // when the touch ends, using the last progress seen.
        softSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress seen in the current drag; it is seeded at touch start, so a tap
            // without movement commits the current value.
            float lastValue;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                lastValue = i;
                densityLabel.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastValue = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brush.softness = lastValue;
                listener.onBrushChanged(brush);
            }
        });

        distSeekBar.setMax(100);
        distSeekBar.setProgress((int)brush.distance);
        // Same pattern as softness: the label updates live and distance is committed on release.
        distSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            float lastValue;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                lastValue = i;
                distLabel.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastValue = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brush.distance = lastValue;
                listener.onBrushChanged(brush);
            }
        });

        return view;
    }

    /**
     * Implemented by the parent fragment or activity that hosts the panel.
     */
    public interface BrushPanelListener {
        void onBrushChanged(BrushSettings brush);
        void onStartColorRequested();
    }
}
