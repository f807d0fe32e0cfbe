/*
 * Renders a toggle block as either a checkbox or a switch, chosen by matching the content's type
 * string through Type. setupBlockView shows the matching input, arranges the title and subtitle
 * around it, and sets the checked and enabled state. For an enabled toggle that has a toggle
 * action, it also runs that action's script on each change. themeBlockView reads the block
 * directives to style the background, labels and tints, building two-state ColorStateLists in
 * getTint and getTrackTint. ToggleViewHolder reports the checked state of the visible input as the
 * block's value.
 */
package com.prirero.android.models.block.common;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

import java.io.IOException;

/**
 * Renders a Toggle block on a screen.
 * A toggle could be a Checkbox or a Switch, check {@link Type} for more info.
 *
 * Toggles has support of style customization and optional "on toggle" action.
 *
 * @see ToggleBlockInfo
 * @see ToggleContent
 */
public class ToggleBlockCreator extends NewBlockCreator<ToggleContent, ToggleBlockCreator.ToggleViewHolder> {
    /**
     * Keys read from the block directives; their color values go through Color.parseColor, except
     * the label color, which passes through MustacheHelper and themeHelper.
     */
    private static final String THEME_TOGGLE_ON = "color_toggle_on";
    private static final String THEME_TOGGLE_OFF = "color_toggle_off";
    private static final String THEME_TRACK_ON = "color_track_on";
    private static final String THEME_TRACK_OFF = "color_track_off";
    private static final String THEME_LABEL_COLOR = "color_label";
    private static final String THEME_TEXT_SIZE = "text_size";

    enum Type {
        CHECKBOX("checkbox"),
        SWITCH("switch");

        private String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Matches case-sensitively with String.equals; an unknown or null value matches nothing
         * and gives null, and the switch statements on that result then throw
         * NullPointerException.
         */
        public static Type fromValue(String value) {
            for (Type type : Type.values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    ToggleBlockCreator() {
    }

    @Override
    public ToggleBlockCreator setupBlockView() {
        super.setupBlockView();

        CompoundButton input;
        Type type = Type.fromValue(getBlockContent().getType());
        switch (type) {
            case CHECKBOX:
                viewHolder.mSwitch.setVisibility(View.GONE);
                viewHolder.mCheckbox.setVisibility(View.VISIBLE);
                input = viewHolder.mCheckbox;
                break;
            case SWITCH:
                viewHolder.mSwitch.setVisibility(View.VISIBLE);
                viewHolder.mCheckbox.setVisibility(View.GONE);
                input = viewHolder.mSwitch;
                break;
            default:
                throw new RuntimeException("Toggle Block unsupported type (" + getBlockContent().getType() + ")");
        }

        // These RelativeLayout rules depend on which texts exist: a title sits left of the input
        // with the subtitle below it, a missing title centers the subtitle vertically, and a
        // missing subtitle centers the title. For example, when both texts are present the title
        // aligns to the parent top and the subtitle sits under it, both left of the input.
        RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) viewHolder.titleView.getLayoutParams();
        RelativeLayout.LayoutParams subtitleLp = (RelativeLayout.LayoutParams) viewHolder.subtitle.getLayoutParams();

        if (!TextUtils.isEmpty(getBlockContent().getTitleText())) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(getBlockContent().getTitleText());
            titleLp.addRule(RelativeLayout.LEFT_OF, input.getId());
            subtitleLp.addRule(RelativeLayout.BELOW, viewHolder.titleView.getId());
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
            subtitleLp.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        if (!TextUtils.isEmpty(getBlockContent().getSubtitle())) {
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.subtitle.setText(getBlockContent().getSubtitle());
            subtitleLp.addRule(RelativeLayout.LEFT_OF, input.getId());
            titleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            viewHolder.subtitle.setVisibility(View.GONE);
            titleLp.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        viewHolder.titleView.setLayoutParams(titleLp);
        viewHolder.subtitle.setLayoutParams(subtitleLp);

        // A selected but disabled toggle shows as unchecked: selected=true with enabled=false
        // gives setChecked(false). The state is set before any listener is attached below, so this
        // initial value runs no script.
        input.setChecked(getBlockContent().isSelected() && getBlockContent().isEnabled());
        input.setEnabled(getBlockContent().isEnabled());

        if (getBlockContent().isEnabled()) {
            // The toggle action from getActions is optional; without it, the input changes state
            // with no side effect.
            AppScriptInfo toggleAction = getActions().getToggle();

            if (toggleAction != null) {
                // On every check change, in either direction, the script source is loaded by the
                // action's path and run with the action's params. Both result callbacks are empty,
                // and a failure to read the source is only printed.
                input.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    try {
                        String scriptSource = AppScripts.INSTANCE.getJsSourceCode(toggleAction.getJsPath());
                        AsExecutor.getInstance().runScript(scriptSource, toggleAction.getParams(), toggleAction.getJsPath(), new OnScriptExecutedCallBack() {
                            @Override
                            public void onSuccessResult(Object obj) {

                            }

                            @Override
                            public void onErrorResult(Throwable ex) {

                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
            }
        } else {
            // A disabled block also loses any click listener on its content view.
            viewHolder.blockContentView.setOnClickListener(null);
        }
        return this;
    }

    @Override
    public ToggleBlockCreator themeBlockView() {
        JsonNode blockDirectives = getBlockDirectives();

        Themer.themeBackgroundView(viewHolder.blockContentView, blockDirectives);

        // The label color string is expanded through MustacheHelper with rv before parsing, so it
        // may hold template placeholders; the text size goes to TextView.setTextSize, which reads
        // the number as sp.
        if (blockDirectives.has(THEME_LABEL_COLOR)) {
            viewHolder.mSwitch.setTextColor(
                    themeHelper.parseColor(MustacheHelper.execute(blockDirectives.path(THEME_LABEL_COLOR).asText(), rv)));
        }

        if (blockDirectives.has(THEME_TEXT_SIZE)) {
            viewHolder.mSwitch.setTextSize(blockDirectives.path(THEME_TEXT_SIZE).asInt());
        }

        // Tinting follows the input type: a checkbox gets a single button tint, while a switch
        // gets separate thumb and track tints, and the "title" styling goes to the input's own
        // text.
        Type type = Type.fromValue(getBlockContent().getType());
        switch (type) {
            case CHECKBOX:
                viewHolder.mCheckbox.setSupportButtonTintList(getTint(blockDirectives, type));
                Themer.themeTextView("title", viewHolder.mCheckbox, blockDirectives);
                break;
            case SWITCH:
                viewHolder.mSwitch.setThumbTintList(getTint(blockDirectives, type));
                viewHolder.mSwitch.setTrackTintList(getTrackTint(blockDirectives));
                Themer.themeTextView("title", viewHolder.mSwitch, blockDirectives);
                break;
        }
        Themer.themeTextView("subtitle", viewHolder.subtitle, blockDirectives);

        return this;
    }

    @NonNull
    private ColorStateList getTint(JsonNode theme, Type type) {
        int defaultThemeOff = 0;
        switch (type) {
            case CHECKBOX:
                defaultThemeOff = ColorUtils.setAlphaComponent(Color.BLACK, 138);
                break;
            case SWITCH:
                defaultThemeOff = Color.parseColor("#FAFAFA");
                break;
        }

        int colorON = theme.has(THEME_TOGGLE_ON)
                ? Color.parseColor(theme.path(THEME_TOGGLE_ON).asText())
                : Themer.getColorPrimary();

        int colorOff = theme.has(THEME_TOGGLE_OFF)
                ? Color.parseColor(theme.path(THEME_TOGGLE_OFF).asText())
                : defaultThemeOff;

        int[][] checkList = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}   // checked
        };

        int[] colorList = new int[]{colorOff, colorON};

        return new ColorStateList(checkList, colorList);
    }

    /**
     * Uses the same two-state layout as getTint for the switch track: the defaults are the primary
     * color at alpha 128 when checked and black at alpha 56 when unchecked.
     */
    private ColorStateList getTrackTint(JsonNode theme) {
        int colorON = theme.has(THEME_TRACK_ON)
                ? Color.parseColor(theme.path(THEME_TRACK_ON).asText())
                : ColorUtils.setAlphaComponent(Themer.getColorPrimary(), 128);

        int colorOff = theme.has(THEME_TRACK_OFF)
                ? Color.parseColor(theme.path(THEME_TRACK_OFF).asText())
                : ColorUtils.setAlphaComponent(Color.parseColor("#000000"), 56);

        int[][] checkList = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}   // checked
        };

        int[] colorList = new int[]{colorOff, colorON};

        return new ColorStateList(checkList, colorList);
    }

    public static class ToggleViewHolder extends BlockCreator.BlockViewHolder {
        private final SwitchCompat mSwitch;
        private final AppCompatCheckBox mCheckbox;
        private final TextView subtitle;

        /**
         * Returns a boxed Boolean; the visibility check relies on setupBlockView having hidden the
         * input of the other type.
         */
        @Override
        public Object getInputValue() {
            // Only the toggle matching the block type is shown
            if (mCheckbox.getVisibility() == View.VISIBLE) {
                return mCheckbox.isChecked();
            }
            return mSwitch.isChecked();
        }

        @Override
        protected int getBlockTitleId() {
            return R.id.toggleTitle;
        }

        public ToggleViewHolder(ViewGroup blockView) {
            super(blockView);

            mSwitch = blockView.findViewById(R.id.toggleSwitch);
            mCheckbox = blockView.findViewById(R.id.toggleCheckbox);
            subtitle = blockView.findViewById(R.id.toggleSubtitle);
        }
    }
}
