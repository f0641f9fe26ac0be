/*
 * Bottom-sheet menu that lists text options in a RecyclerView, shows a banner ad, and reports the
 * tapped option's label to an OptionListener host before dismissing. onCreateView fills the
 * options list, from a JSON "options" argument when arguments exist or from a built-in list of
 * seven labels otherwise. onViewCreated then builds the adapter that reads that list. Each row's
 * icon is chosen by matching its label text, and the label string itself is what the host
 * receives. Dragging the sheet to hidden dismisses the fragment.
 */
package com.qualara.spider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LayersPanelFragment extends BottomSheetDialogFragment {

    /**
     * Host resolved in onAttach from the parent fragment or the context, and set to null in
     * onDetach.
     */
    LayersPanelFragment.OptionListener listener;
    AdView adView;

    /**
     * Dismisses the fragment once the sheet is dragged to hidden.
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

    public LayersPanelFragment() {

    }

    /**
     * Sets no arguments, so onCreateView falls back to the built-in option list.
     */
    public static LayersPanelFragment newInstance() {
        LayersPanelFragment fragment = new LayersPanelFragment();
        return fragment;
    }


    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * Labels shown as rows; filled in onCreateView and read directly by the adapter, so it must be
     * set before the adapter counts items.
     */
    List<String> options;
    LayersPanelFragment.OptionsAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is built here, after onAttach has set the listener. The adapter keeps its
        // own reference, so setting the field to null in onDetach does not clear the adapter's copy.
        RecyclerView rv = view.findViewById(R.id.recycler_drag_drop);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LayersPanelFragment.OptionsAdapter(listener);
        rv.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog d, int style) {
        super.setupDialog(d, style);
        View vi = View.inflate(getContext(), R.layout.fragment_bottom_layers, null);                    // create the dialog and set the contentView

        d.setContentView(vi);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) vi.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // add the callback to the bottom sheet
        if((behavior != null) && (behavior instanceof BottomSheetBehavior)){
            BottomSheetBehavior cc = ((BottomSheetBehavior) behavior);
            // Opens fully expanded rather than at its peek height.
            cc.setState(BottomSheetBehavior.STATE_EXPANDED);
            cc.addBottomSheetCallback(behaviorCallback);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Prefers a parent fragment as the listener and falls back to the context; whichever is
        // used must implement OptionListener or the cast throws ClassCastException.
        Fragment parent = getParentFragment();
        if (parent != null) {
            listener = (LayersPanelFragment.OptionListener) parent;
        } else {
            listener = (LayersPanelFragment.OptionListener) context;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Expects a JSON array of strings under "options".
            String jsonTool = getArguments().getString("options");
            Type listType = new TypeToken<List<String>>(){}.getType();
            options = new Gson().fromJson(jsonTool, listType);
        } else {
            // Default labels; each also picks a row icon in onBindViewHolder, so changing a label
            // here means changing the matching case there.
            options = new ArrayList<>();
            options.add("Save");
            options.add("Change orientation");
            options.add("New");
            options.add("Share");
            options.add("Preferences");
            options.add("Privacy");
            options.add("More by Example Studio");
        }
        View view = inflater.inflate(R.layout.fragment_bottom_options, container, false);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView = view.findViewById(R.id.adView);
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
        // Requests the banner ad; the listener callbacks above are empty.
        adView.loadAd(adRequest);

        return view;
    }

    public interface OptionListener {
        void onOptionSelected(String option);
    }

    /**
     * Non-static inner class, so it reads the fragment's options list and can call dismiss from
     * row clicks.
     */
    public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {
        private LayersPanelFragment.OptionListener listener;

        OptionsAdapter(LayersPanelFragment.OptionListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // Counts the fragment's live list, so the count reflects whatever options holds when
            // the list is laid out.
            return options.size();
        }

        @Override
        public void onBindViewHolder(final OptionsAdapter.OptionViewHolder holder, final int position) {
            holder.nameView.setText(options.get(position));
            // Switches on the text just set, so icons follow labels; a label outside these seven
            // leaves the icon as it was.
            switch (holder.nameView.getText().toString()) {
                case "Save":
                    holder.iconView.setImageResource(R.drawable.icon_save);
                    break;
                case "New":
                    holder.iconView.setImageResource(R.drawable.icon_new);
                    break;
                case "Change orientation":
                    holder.iconView.setImageResource(R.drawable.icon_orientation);
                    break;
                case "Share":
                    holder.iconView.setImageResource(R.drawable.icon_share);
                    break;
                case "Preferences":
                    holder.iconView.setImageResource(R.drawable.icon_settings);
                    break;
                case "Privacy":
                    holder.iconView.setImageResource(R.drawable.icon_privacy);
                    break;
                case "More by Example Studio":
                    holder.iconView.setImageResource(R.drawable.qualara_logo_spiro_spider);
                    break;
            }
        }

        @Override
        public OptionsAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.option_item, parent, false);
            return new OptionsAdapter.OptionViewHolder(v);
        }

        class OptionViewHolder extends RecyclerView.ViewHolder {
            final TextView nameView;
            ImageView iconView;
            ConstraintLayout itemLayout;

            OptionViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.option_name);
                iconView = view.findViewById(R.id.imageViewOption);
                itemLayout = view.findViewById(R.id.option_item);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the row's visible label as the option, then closes the sheet.
                        listener.onOptionSelected(nameView.getText().toString());
                        dismiss();
                    }
                });
            }
        }
    }

}
