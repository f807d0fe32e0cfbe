/*
 * Models a scriptable action button that Jackson fills from JSON and that can build its own view.
 * addAction inflates a small layout holding an optional icon and a label, places them according to
 * labelPosition, and appends the result to a parent. Clicking that view passes this button to
 * AppScriptButtonClickListener, which runs the script named by action and may overwrite label and
 * iconUrl from the script's result. The shorter addAction overloads forward to the full one with
 * zero margins, no label style and the parent's padding kept, so all view building happens in one
 * method.
 */
package com.prirero.android.models;

import android.annotation.SuppressLint;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;

import java.io.Serializable;

public class AppScriptButton implements Serializable {

    private static final long serialVersionUID = -1260681823461781157L;

    @JsonProperty("action")
    private AppScriptInfo action;
    @JsonProperty("order")
    private int order;
    /**
     * Label and iconUrl are bound through their annotated setters rather than through field
     * annotations, and the click listener rewrites both after a script succeeds.
     */
    private String label;
    private String iconUrl;
    /**
     * Defaults to RIGHT when the JSON omits label_position, which puts the icon first and the
     * label after it.
     */
    @JsonProperty("label_position")
    private LabelPosition labelPosition = LabelPosition.RIGHT;

    enum LabelPosition {
        @JsonProperty("left")
        LEFT("left"),
        @JsonProperty("right")
        RIGHT("right");

        private String value;

        LabelPosition(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public AppScriptButton() {
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @JsonProperty("icon_url")
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getOrder() {
        return order;
    }

    public String getLabel() {
        return label;
    }

    @JsonProperty("label")
    @JsonDeserialize(as = String.class)
    public void setLabel(String label) {
        this.label = label;
    }

    public AppScriptInfo getAction() {
        return action;
    }

    public void addAction(ViewGroup parentView, BlockCreator.BlockViewHolder viewHolder, BlockInfo blockInfo, AppScriptButtonClickListener.OnResult listener) {
        addAction(parentView, viewHolder, blockInfo, listener, 0, 0);
    }

    public void addAction(ViewGroup parentView, BlockCreator.BlockViewHolder viewHolder, BlockInfo blockInfo, AppScriptButtonClickListener.OnResult listener, int marginLeft, int marginRight) {
        addAction(parentView, viewHolder, blockInfo, listener, marginLeft, marginRight, true);
    }

    public void addAction(ViewGroup parentView, BlockCreator.BlockViewHolder viewHolder, BlockInfo blockInfo, AppScriptButtonClickListener.OnResult listener, int marginLeft, int marginRight, boolean borderlessSelector) {
        addAction(parentView, viewHolder, blockInfo, listener, marginLeft, marginRight, borderlessSelector, 0, false, false);
    }

    /**
     * Builds one button view and appends it to parentView. A labelStyle of 0 keeps the layout's
     * own text appearance, and the margins go on new WRAP_CONTENT params that replace the inflated
     * ones.
     */
    @SuppressLint("InlinedApi")
    public void addAction(ViewGroup parentView, BlockCreator.BlockViewHolder viewHolder, BlockInfo blockInfo, AppScriptButtonClickListener.OnResult listener, int marginLeft, int marginRight, boolean borderlessSelector, int labelStyle, boolean removeLeftParentPadding, boolean removeRightParentPadding) {

        // Inflating against parentView without attaching lets the params be replaced before the
        // view is added at the end.
        RelativeLayout blockActionLayout = (RelativeLayout) LayoutInflater.from(parentView.getContext()).inflate(R.layout.layout_block_actions, parentView, false);

        if(removeLeftParentPadding){
            blockActionLayout.setPadding(0, blockActionLayout.getPaddingTop(), blockActionLayout.getPaddingRight(), blockActionLayout.getPaddingBottom());
        }

        // When both flags are set, this call reads the left padding that the previous step already
        // zeroed, so both sides end up at 0.
        if(removeRightParentPadding){
            blockActionLayout.setPadding(blockActionLayout.getPaddingLeft(), blockActionLayout.getPaddingTop(), 0, blockActionLayout.getPaddingBottom());
        }

        // The background comes from the current theme's borderless selectable-item attribute,
        // which gives the clickable layout its touch feedback.
        TypedValue outValue = new TypedValue();
        parentView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        blockActionLayout.setBackgroundResource(outValue.resourceId);

        TextView label = blockActionLayout.findViewById(R.id.tvActionLabel);

        if(labelStyle != 0){
            TextViewCompat.setTextAppearance(label, labelStyle);
        }

        label.setText(this.label);

        // The label font is the singleton ThemeHelper's event-theme Regular file and weight, and
        // it is set after any labelStyle has been applied.
        ThemeHelper themeHelper = ThemeHelper.getInstance();
        themeHelper.setFont(
                themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(),
                label
        );

        ImageView icon = blockActionLayout.findViewById(R.id.ivActionIcon);

        // These fresh params cover the whole button, so whatever params the inflated layout
        // carried are dropped once they are set below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Both params objects are edited in place and reassigned further down; the casts hold
        // because both views sit inside the inflated RelativeLayout.
        RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) label.getLayoutParams();
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();

        // A null or empty iconUrl sets the icon to GONE so it takes no space; otherwise
        // ImageLoader loads the image into the view asynchronously.
        if (!Strings.isNullOrEmpty(iconUrl)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            icon.setVisibility(View.VISIBLE);
            imageLoader.displayImage(iconUrl, icon);
        } else {
            icon.setVisibility(View.GONE);
        }

        // Example: RIGHT, the default, pins the icon to the left edge with a margin_4 gap on its
        // right and puts the label right of it, giving icon then label. LEFT pins the label left
        // with the gap on its right and puts the icon after it, giving label then icon.
        switch (labelPosition) {
            case LEFT:
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                labelParams.rightMargin = (int) parentView.getContext().getResources().getDimension(R.dimen.margin_4);
                iconParams.addRule(RelativeLayout.RIGHT_OF, label.getId());
                break;
            case RIGHT:
            default:
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                iconParams.rightMargin = (int) parentView.getContext().getResources().getDimension(R.dimen.margin_4);
                labelParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
                break;
        }

        layoutParams.leftMargin = marginLeft;
        layoutParams.rightMargin = marginRight;

        icon.setLayoutParams(iconParams);
        label.setLayoutParams(labelParams);
        blockActionLayout.setLayoutParams(layoutParams);
        // The listener holds this instance, so label or icon changes made by a script land on this
        // object, not on the views built here.
        blockActionLayout.setOnClickListener(new AppScriptButtonClickListener(this, viewHolder, blockInfo, listener));

        // The view is added last so that it joins the parent with its final params and click
        // listener already in place.
        parentView.addView(blockActionLayout);

    }


}
