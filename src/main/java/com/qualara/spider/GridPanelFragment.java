/*
 * Bottom-sheet panel that edits a GridSettings object, taken from a JSON argument or from
 * defaults, through a mirror toggle, a background-colour swatch and OK and reset buttons. Every
 * click ends by passing the same GridSettings instance to the host's onGridChanged, and the swatch
 * also asks the host to choose a colour. Dragging the sheet to hidden dismisses the fragment
 * through a sheet callback.
 */
package com.qualara.spider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.qualara.spider.model.GridSettings;

public class GridPanelFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set from the parent fragment or the host context in onAttach and set to null in onDetach.
     */
    GridPanelListener listener;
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

    ImageView mirrorToggle;
    ImageView colorBackView;

    private GridSettings grid;

    public GridPanelFragment() {

    }

    /**
     * Grid settings travel as JSON in the "grid" argument.
     */
    public static GridPanelFragment newInstance(String strGrid) {
        GridPanelFragment fragment = new GridPanelFragment();
        Bundle bundle = new Bundle();
        bundle.putString("grid", strGrid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows mirrored as the toggle's selected state and the colour as the swatch background.
     */
    private void bindGrid(GridSettings grid) {
        mirrorToggle.setSelected(grid.mirrored);
        colorBackView.setBackgroundColor(grid.color);
    }

    /**
     * Restores defaults in place, so the host keeps the same object.
     */
    private void resetGrid() {
        grid.reset();
        bindGrid(grid);
        listener.onGridChanged(grid);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog d, int style) {
        // Only the hide callback is registered here; the sheet's initial state is left at its
        // default.
        super.setupDialog(d, style);
        View vi = View.inflate(getContext(), R.layout.fragment_bottom_grid, null);                    // create the dialog and set the contentView
        d.setContentView(vi);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) vi.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // add the callback to the bottom sheet
        if((behavior != null) && (behavior instanceof BottomSheetBehavior)){
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(behaviorCallback);
        }
    }

    /**
     * Changes only the swatch; grid.color is left as it is.
     */
    public void setBackColor(int color) {
        colorBackView.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toggle_mirror_grid) {
            // Reads the old selected state before flipping it, so the field and the toggle end
            // equal: an unselected toggle gives mirrored true and a selected toggle.
            grid.mirrored = !mirrorToggle.isSelected();
            mirrorToggle.setSelected(!mirrorToggle.isSelected());
        } else if (id == R.id.panel_grid_ok) {
            dismiss();
        } else if (id == R.id.panel_grid_reset) {
            resetGrid();
        } else if (id == R.id.panel_grid_color_back) {
            listener.onColorBackRequested();
        }

        // Reached for every click, including OK and reset.
        listener.onGridChanged(grid);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent != null) {
            listener = (GridPanelListener) parent;
        } else {
            listener = (GridPanelListener) context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_grid, container, false);
        mirrorToggle = view.findViewById(R.id.toggle_mirror_grid);
        colorBackView = view.findViewById(R.id.panel_grid_color_back);
        mirrorToggle.setOnClickListener(this);
        colorBackView.setOnClickListener(this);
        view.findViewById(R.id.panel_grid_ok).setOnClickListener(this);
        view.findViewById(R.id.panel_grid_reset).setOnClickListener(this);
        // With no arguments a default GridSettings is used, so grid is set before bindGrid runs.
        if (getArguments() != null) {
            String jsonGrid = getArguments().getString("grid");
            grid = new Gson().fromJson(jsonGrid, GridSettings.class);
        } else {
            grid = new GridSettings();
        }
        bindGrid(grid);
        return view;
    }

    public interface GridPanelListener {
        void onGridChanged(GridSettings grid);
        void onColorBackRequested();
    }
}
