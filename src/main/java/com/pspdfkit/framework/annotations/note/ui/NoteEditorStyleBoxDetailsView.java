/*
 * Shows a grid of square cells, six per row, with one cell per style box icon followed by one per
 * color. A click on a cell forwards that item to the NoteEditorListener. onMeasure sizes every
 * child to the same square from the available width and derives the height from the row count, and
 * onLayout places the children in that order, row by row. Icon cells carry their icon object as a
 * tag, so setSelectedIconItem can find a cell and toggle its selected state, which switches its
 * background through a StateListDrawable.
 */
package com.pspdfkit.framework.annotations.note.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pspdfkit.R;
import com.pspdfkit.framework.NoteEditorContract;
import com.pspdfkit.framework.StyleBoxModel;

import java.util.List;

/**
 * Shows icon selection panel and color picker for the style box.
 */

public class NoteEditorStyleBoxDetailsView extends FrameLayout {

    /**
     * Icon to be used for the 'selected' state for the style box.
     */
    @Nullable
    private StyleBoxModel.StyleBoxIcon selectedIconItem;

    /**
     * May be null; clicks on cells are then ignored.
     */
    @Nullable
    private NoteEditorContract.NoteEditorListener adapterCallbacks;

    /**
     * Gap in pixels between cells, both horizontally and vertically.
     */
    private int itemSpacing;

    public NoteEditorStyleBoxDetailsView(@NonNull Context context) {
        super(context);
        initSpacing();
    }

    public NoteEditorStyleBoxDetailsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSpacing();
    }

    public NoteEditorStyleBoxDetailsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSpacing();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NoteEditorStyleBoxDetailsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSpacing();
    }

    private void initSpacing() {
        // getDimension returns pixels as a float; the cast drops the fraction.
        itemSpacing = (int) getResources().getDimension(R.dimen.pspdf__note_editor_item_style_box_details_item_spacing_dp);
    }

    public void setAdapterCallbacks(@Nullable NoteEditorContract.NoteEditorListener adapterCallbacks) {
        this.adapterCallbacks = adapterCallbacks;
    }

    /**
     * Populate view with {@code StyleBoxColor}s and StyleBoxIcon items.
     */
    public final void populate(@NonNull StyleBoxModel.StyleBoxIcon[] icons, @NonNull List<NoteEditorContract.NoteEditorModel.StyleBoxColor> colors) {
        // Clears any previous cells. selectedIconItem is kept, but none of the new cells is marked
        // selected until setSelectedIconItem is called again.
        removeAllViews();
        // set icons.
        int itemPadding = (int) getResources().getDimension(R.dimen.pspdf__note_editor_item_style_box_item_padding);
        for (final StyleBoxModel.StyleBoxIcon item : icons) {
            ImageView view = new ImageView(getContext());
            // findViewByTag matches this tag by identity, so setSelectedIconItem must be given the
            // same icon instances passed here.
            view.setTag(item);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // The selected state is added first because StateListDrawable picks the first matching
            // entry, and the empty state set that follows matches any state.
            stateListDrawable.addState(new int[] {android.R.attr.state_selected},
                    ContextCompat.getDrawable(getContext(), R.drawable.pspdf__rounded_rect_note_editor_style_box_item_selected));
            stateListDrawable.addState(new int[] {}, ContextCompat.getDrawable(getContext(), R.drawable.pspdf__rounded_rect_note_editor_style_box_item));
            view.setBackground(stateListDrawable);

            view.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            // Padding plus CENTER_INSIDE keeps the icon inside the rounded background.
            view.setCropToPadding(true);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setImageResource(item.getIconRes());
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (adapterCallbacks != null) {
                        adapterCallbacks.onIconSelected(item);
                    }
                }
            });
            addView(view);
        }

        // add color views
        for (final NoteEditorContract.NoteEditorModel.StyleBoxColor item : colors) {
            ImageView view = new ImageView(getContext());

            // mutate gives this view its own drawable state, so setColor does not recolor other
            // drawables loaded from the same resource. The cast requires the resource to inflate
            // to a GradientDrawable.
            GradientDrawable stateListDrawable = (GradientDrawable) ContextCompat
                .getDrawable(getContext(), R.drawable.pspdf__rounded_rect_note_editor_style_box_item).mutate();
            stateListDrawable.setColor(item.color);
            view.setBackground(stateListDrawable);

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (adapterCallbacks != null) {
                        adapterCallbacks.onColorSelected(item);
                    }
                }
            });
            addView(view);
        }
    }

    /**
     * Updates the selected state of the style box.
     *
     * @param selectedIconItem The new icon item to use for the 'selected' state of the style box.
     */
    public void setSelectedIconItem(@Nullable StyleBoxModel.StyleBoxIcon selectedIconItem) {
        // Looks up the cell of the previous selection; this yields null when there was none or
        // when it is no longer among the children.
        ImageView selected = findViewByTag(this.selectedIconItem);
        // deselect previously selected icon
        if (selected != null) {
            selected.setSelected(false);
        }
        this.selectedIconItem = selectedIconItem;
        selected = findViewByTag(selectedIconItem);
        // select currently selected icon
        if (selected != null) {
            selected.setSelected(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = getPaddingLeft(), y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Children go row-major in six columns; for example child 7 lands at row 1, column 1.
            int row = i / 6, col = i % 6;
            int width = v.getMeasuredWidth();
            int height = v.getMeasuredHeight();
            // With cells 40 pixels wide and a spacing of 12, column 1 starts 52 pixels right of
            // the left padding.
            int xOffset = x + col * (width + itemSpacing);
            int yOffset = y + row * (height + itemSpacing);
            v.layout(xOffset, yOffset, xOffset + width, yOffset + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // update children size based on item spacing
        int width = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - 5 * itemSpacing) / 6;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        }
        // Rounds up, so 7 children give 1 + 1 = 2 rows.
        int rows = getChildCount() / 6 + (getChildCount() % 6 != 0 ? 1 : 0);
        // Two rows of 40-pixel cells with a spacing of 12 give 80 + 12 = 92 pixels, plus the
        // vertical padding.
        int height = rows * width + (rows - 1) * itemSpacing + getPaddingTop() + getPaddingBottom();
        // Keeps the width that super.onMeasure chose and replaces only the height.
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Nullable
    private ImageView findViewByTag(Object tag) {
        // Lets the deselect step in setSelectedIconItem skip when nothing was selected.
        if (tag == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // Compares by reference, not with equals.
            if (childView.getTag() == tag && childView instanceof ImageView) {
                return (ImageView) childView;
            }
        }
        return null;
    }
}
