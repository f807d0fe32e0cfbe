/*
 * Shows a bottom-sheet dialog that lists filter categories, each as wrapping tag chips or as check
 * rows, and lets the user toggle or clear their options. setFilters and setFiltersObserver must be
 * called before the view is created, because onCreateView builds every row from the stored
 * categories at that moment. Each toggle writes the option's selected flag straight into the
 * FilterCategory objects it was given. updateAgendaFilters then notifies the observer through an
 * argument-free callback and logs an analytics event. Row holders are inner classes that reach the
 * fragment's context, layout and update path directly.
 */
package com.prirero.android.fragments.agenda;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.Themer.ThemeFontSelector;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.FilterCategory;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.FilterEvent;

import java.util.List;

public class FiltersBottomSheet extends BottomSheetDialogFragment {

    /**
     * Stored by reference from setFilters. Toggles and clearAll change the option objects inside
     * it in place, so the caller's objects carry the user's choices. A null or empty list leaves
     * the sheet without rows.
     */
    private List<FilterCategory> filterCategories;
    /**
     * Holds one inflated row per category that has options. clearAll walks its children and
     * expects each to contain an R.id.options group.
     */
    private LinearLayout layout;
    /**
     * Static, so it is fetched once when the class is initialised and shared by all instances.
     */
    private static ThemeHelper themeHelper = ThemeHelper.getInstance();
    private FiltersObserver observer;
    /**
     * Set to true on the first change that reaches an observer and never reset. Every later
     * analytics event, including the one on dismiss, therefore reports a modification.
     */
    private boolean isAFilterModified;

    /**
     * Check-mark tint for list rows: unchecked marks are black at alpha 138 of 255 (about 54%
     * opacity), checked ones use the primary colour. Being static, it is built once at class
     * initialisation, so it keeps the primary colour read at that time.
     */
    private static ColorStateList defaultColors = new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            },
            new int[]{
                    ColorUtils.setAlphaComponent(Color.BLACK, 138),
                    Themer.getColorPrimary()
            }
    );

    /**
     * Must be called before onCreateView. A later call only swaps the reference and does not
     * rebuild the rows.
     */
    public void setFilters(List<FilterCategory> filterCategories) {
        this.filterCategories = filterCategories;
    }

    public void setFiltersObserver(FiltersObserver observer) {
        this.observer = observer;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_fragment_agenda_filter, container, true);
        layout = view.findViewById(R.id.filtersList);
        TrHelper trHelper = TrHelper.getInstance();

        TextView title = view.findViewById(R.id.title);
        themeHelper.setFont(
                themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                ThemeFontSelector.Bold.getWeight(), title);
        title.setText(trHelper.find("agenda_nav.filters.title"));

        TextView clearAll = view.findViewById(R.id.clearAll);
        themeHelper.setFont(
                themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                ThemeFontSelector.Bold.getWeight(), clearAll);
        clearAll.setText(trHelper.find("agenda_nav.filters.clear_all"));

        // Clears the model and the views first, then reports a single update for the whole batch
        // rather than one per option.
        clearAll.setOnClickListener(v -> {
            clearAll();
            updateAgendaFilters();
        });

        // This is the only place rows are built, so the categories must already be set.
        showFilterOptions();

        return view;
    }

    /**
     * Deselects in two passes: first every option in the model, then every rendered control. The
     * views keep their own checked or selected state and would otherwise still show the old
     * choices. Categories without options are skipped, matching showFilterOptions, which renders
     * no row for them.
     */
    private void clearAll() {
        if (filterCategories == null || filterCategories.isEmpty())
            return;

        for (FilterCategory filterCategory : filterCategories) {
            if (filterCategory.getOptions() == null || filterCategory.getOptions().isEmpty())
                continue;

            for (FilterCategory.FilterOption filterOption : filterCategory.getOptions())
                filterOption.setSelected(false);
        }

        // List rows are AppCompatCheckedTextView and therefore Checkable. Tag chips are plain
        // TextViews highlighted through the selected state, hence the else branch.
        for (int i = 0; i < layout.getChildCount(); i++) {
            ViewGroup viewGroup = layout.getChildAt(i).findViewById(R.id.options);
            for (int j = 0; j < viewGroup.getChildCount(); j++) {
                View view = viewGroup.getChildAt(j);
                if (view instanceof Checkable) {
                    ((Checkable) view).setChecked(false);
                } else {
                    view.setSelected(false);
                }
            }
        }
    }

    /**
     * Rebuilds the rows from scratch, and removeAllViews stops a repeated call from stacking
     * duplicates. A null or empty list returns before that and leaves the layout as it is.
     */
    private void showFilterOptions() {
        if (filterCategories == null || filterCategories.isEmpty())
            return;

        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (FilterCategory filterCategory : filterCategories) {
            if (filterCategory.getOptions() == null || filterCategory.getOptions().isEmpty())
                continue;

            BaseFilterCategoryViewHolder holder;
            // The mode "tags", in any letter case, picks the chip layout. Any other value,
            // including null, falls back to the check list.
            if ("tags".equalsIgnoreCase(filterCategory.getMode()))
                holder = new TagsFilterCategoryViewHolder(inflater.inflate(R.layout.row_agenda_filter_category_tags, layout, false));
            else
                holder = new ListFilterCategoryViewHolder(inflater.inflate(R.layout.row_agenda_filter_category_list, layout, false));

            holder.title.setText(filterCategory.getLabel());
            themeHelper.setFont(
                    themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                    ThemeFontSelector.Bold.getWeight(), holder.title);

            // Receives the non-empty list checked above, which satisfies the @NonNull contract of
            // addOptions.
            holder.addOptions(filterCategory.getOptions());
            layout.addView(holder.itemView);
        }
    }

    /**
     * Without an observer the change stays only in the model: nothing is flagged, notified or
     * logged.
     */
    private void updateAgendaFilters() {
        if (observer != null) {
            isAFilterModified = true;
            observer.onFiltersUpdated();
            trackFilterEvent();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissal logs one more event whether or not anything changed, carrying the current
        // isAFilterModified value.
        trackFilterEvent();
    }

    private void trackFilterEvent() {
        // The first argument is always false here. The second tells whether any filter changed
        // during this instance's lifetime.
        AnalyticManager.getInstance().add(new FilterEvent(false, isAFilterModified));
    }

    /**
     * Wraps one inflated category row and finds its parts by id, so both row layouts must define
     * title, expandCollapse, options and headerLayout. VG is the concrete type of the options
     * container that subclasses fill.
     */
    abstract class BaseFilterCategoryViewHolder<VG extends ViewGroup> {

        View itemView;
        TextView title;
        ImageView expandCollapse;
        VG optionsLayout;
        RelativeLayout headerLayout;
        /**
         * Rows start expanded. An arrow at 180 degrees marks the expanded state and 0 marks the
         * collapsed one.
         */
        private boolean expanded = true;

        BaseFilterCategoryViewHolder(View itemView) {
            this.itemView = itemView;

            title = itemView.findViewById(R.id.title);
            expandCollapse = itemView.findViewById(R.id.expandCollapse);
            optionsLayout = itemView.findViewById(R.id.options);
            headerLayout = itemView.findViewById(R.id.headerLayout);

            expandCollapse.setRotation(180);
            // The listener is already set at this point, because Java runs instance field
            // initialisers before the constructor body, whatever their order in the source.
            headerLayout.setOnClickListener(expandCollapseListener);
        }

        private View.OnClickListener expandCollapseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow animates with an ease-in-out curve, while the options switch between
                // VISIBLE and GONE at once, so a collapsed row takes no space.
                if (!expanded) {
                    expandCollapse.animate().rotation(180).setInterpolator(new AccelerateDecelerateInterpolator());
                    optionsLayout.setVisibility(View.VISIBLE);
                    expanded = true;
                } else {
                    expandCollapse.animate().rotation(0).setInterpolator(new AccelerateDecelerateInterpolator());
                    optionsLayout.setVisibility(View.GONE);
                    expanded = false;
                }
            }
        };

        public abstract void addOptions(@NonNull List<FilterCategory.FilterOption> options);
    }

    /**
     * Renders options as chips that wrap inside a FlexboxLayout. A chip's background and text
     * colour follow the view's selected state.
     */
    private class TagsFilterCategoryViewHolder extends BaseFilterCategoryViewHolder<FlexboxLayout> {

        TagsFilterCategoryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void addOptions(@NonNull List<FilterCategory.FilterOption> options) {
            // 6dp converted to pixels for the current screen, e.g. 12px at density 2.0. It is
            // applied only to the right and bottom, spacing each chip from its neighbour and from
            // the next line.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics());

            for (FilterCategory.FilterOption filterOption : options) {
                TextView textView = new TextView(getContext());
                FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, margin, margin);
                textView.setLayoutParams(lp);
                textView.setSelected(filterOption.isSelected());
                // Each chip gets a new StateListDrawable from getSelector, so every chip tracks
                // its own state.
                textView.setBackground(getSelector());
                textView.setText(filterOption.getLabel());
                textView.setTextColor(getTextColors());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                ThemeHelper.getInstance().setFont(
                        ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Regular.getWeight(), textView);

                // The model is flipped first and the view is copied from it, so the chip and its
                // option cannot drift apart.
                textView.setOnClickListener(v -> {
                    filterOption.setSelected(!filterOption.isSelected());
                    textView.setSelected(filterOption.isSelected());

                    updateAgendaFilters();
                });

                optionsLayout.addView(textView);
            }
        }

        /**
         * Both shapes are tinted with the primary colour using SRC_ATOP, which keeps each shape's
         * own alpha. The selected entry is added before the wildcard because a StateListDrawable
         * uses the first matching entry, and the wildcard matches every state.
         */
        private StateListDrawable getSelector() {
            Drawable tagBackground = getContext().getResources().getDrawable(R.drawable.shape_tag_filters_unselected);
            Drawable tagBackgroundSelected = getContext().getResources().getDrawable(R.drawable.shape_tag_filters_selected);

            tagBackground.setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
            tagBackgroundSelected.setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // Moving out of a state cross-fades over 400 ms.
            stateListDrawable.setExitFadeDuration(400);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, tagBackgroundSelected);
            stateListDrawable.addState(StateSet.WILD_CARD, tagBackground);
            return stateListDrawable;
        }

        /**
         * Selected chips get white text and all others black. The empty state set matches
         * anything, so it must come last.
         */
        private ColorStateList getTextColors() {
            return new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{}
                    },
                    new int[]{
                            Color.WHITE,
                            Color.BLACK,
                    });
        }
    }

    /**
     * Renders options as check rows in a LinearLayout.
     */
    private class ListFilterCategoryViewHolder extends BaseFilterCategoryViewHolder<LinearLayout> {

        ListFilterCategoryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void addOptions(@NonNull List<FilterCategory.FilterOption> options) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (FilterCategory.FilterOption filterOption : options) {
                AppCompatCheckedTextView item = (AppCompatCheckedTextView) inflater.inflate(R.layout.row_agenda_filter_item, layout, false);
                // All check marks share the static tint list.
                item.getCheckMarkDrawable().setTintList(defaultColors);
                themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                        ThemeFontSelector.Bold.getWeight(), item);
                item.setText(filterOption.getLabel());
                item.setChecked(filterOption.isSelected());
                // toggle flips the view and the next line flips the model. Both start from the
                // same value, set just above, so they stay in step.
                item.setOnClickListener(view -> {
                    item.toggle();
                    filterOption.setSelected(!filterOption.isSelected());
                    updateAgendaFilters();
                });

                optionsLayout.addView(item);
            }
        }
    }

    /**
     * Fired after each change from a chip, a row or Clear all, but only when an observer was set
     * through setFiltersObserver.
     */
    public interface FiltersObserver {
        void onFiltersUpdated();
    }
}
