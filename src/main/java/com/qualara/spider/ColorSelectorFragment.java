/*
 * Dialog that shows a colour selector seeded with an initial colour and a JSON list of previously
 * added colours, and reports picks to a ColorPickListener host. Touching the colour grid selects
 * the pixel colour under the finger straight away. OK adds the current selector colour to the
 * added list, tells the host when the grid accepts it, and closes the dialog. The fragmentFrom
 * code from the arguments goes back with each selection so the host can tell which requester
 * opened the dialog.
 */
package com.qualara.spider;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ColorSelectorFragment extends DialogFragment {
    ToolsViewColorSelector selector;
    private ColorPickListener listener;

    private int initialColor;
    private int fragmentFrom;
    private int selectedColor;
    private List<Integer> addedColors = new ArrayList<>();

    public ColorSelectorFragment() {
        // Required empty public constructor
    }

    /**
     * addedColors is expected as a JSON array of integers; fragmentFrom is handed back unchanged
     * in onColorSelected.
     */
    public static ColorSelectorFragment newInstance(int initialColor, String addedColors, int fragmentFrom) {
        ColorSelectorFragment fragment = new ColorSelectorFragment();
        Bundle args = new Bundle();
        args.putInt("color", initialColor);
        args.putInt("fragment_from", fragmentFrom);
        args.putString("colors_added", addedColors);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent != null) {
            listener = (ColorPickListener) parent;
        } else {
            listener = (ColorPickListener) context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must be called before the dialog's content is set, which is why it comes
        // first here.
        Window window = requireDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        if (getArguments() != null) {
            initialColor = getArguments().getInt("color");
            Type listType = new TypeToken<List<Integer>>(){}.getType();
            String jsonColors = getArguments().getString("colors_added");
            addedColors = new Gson().fromJson(jsonColors, listType);
            fragmentFrom = getArguments().getInt("fragment_from");
        }
        View view = inflater.inflate(R.layout.dialog_color_selector, container, false);
        selector = view.findViewById(R.id.tools_view_tools_color_selector);
        selector.setColorLast(initialColor);
        selector.setListener(listener, fragmentFrom);
        view.findViewById(R.id.tools_color_selector_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the colour to the local list even when addToGrid returns false; the host
                // hears onColorAdded only when it returns true.
                selectedColor = selector.color;
                addedColors.add(selectedColor);
                if (selector.addToGrid(selectedColor)) {
                    listener.onColorAdded(selectedColor);
                }
                dismiss();
            }
        });
        requireDialog().setCanceledOnTouchOutside(true);
        selector.colorGrid.setAddedColors(addedColors);
        selector.colorGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reads the grid colour at the touch point; on press, fully transparent pixels and
                // 0xFFDCDCDC are ignored.
                int tx = (int) (event.getX()), ty = (int) (event.getY());
                int color = selector.colorGrid.pixelAt(tx, ty);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (color != 0x00000000 && color != 0xFFDCDCDC) {
                            selector.applyColor(color);
                            listener.onColorSelected(color, fragmentFrom);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        // Calls performClick on release so accessibility click handling sees the
                        // gesture; returning false leaves the event to the view's own handling.
                        v.performClick();
                        break;
                }
                return false;
            }
        });
        // Applied last, after the listeners and the grid are set up.
        selector.applyColor(initialColor);
        return view;
    }

}
