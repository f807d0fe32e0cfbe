// Stand-in for the PDF SDK's dialog title bar (not served): called members only.
// A bar with a back button and a title; full screen it reaches under the status bar by the top inset.
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SignatureInfoTitleView extends RelativeLayout {

    private final ImageButton backButton;
    private final TextView titleView;
    private final int baseHeight;

    public SignatureInfoTitleView(@NonNull Context context) {
        this(context, (AttributeSet) null);
    }

    public SignatureInfoTitleView(@NonNull Context context, @Nullable SignatureBackgroundHelper backgroundHelper) {
        this(context, (AttributeSet) null);
    }

    public SignatureInfoTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        baseHeight = DimensionUtils.dpToPx(context, 56);
        LinearLayout row = new LinearLayout(context);
        backButton = new ImageButton(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setVisibility(GONE);
        titleView = new TextView(context);
        row.addView(backButton);
        row.addView(titleView);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, baseHeight));
    }

    @NonNull
    public View getBackButton() {
        return backButton;
    }

    public void setBackButtonOnClickListener(@Nullable OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setBackButtonVisible(boolean visible, boolean animate) {
        backButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }

    public void setTitle(@Nullable String title) {
        titleView.setText(title);
    }

    public void setTitleColor(@ColorInt int color) {
        setBackgroundColor(color);
    }

    public void setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    /** Full screen the bar shows the back button; in a dialog it does not. */
    public void setFullscreen(boolean fullscreen, boolean animate) {
        setBackButtonVisible(fullscreen, animate);
    }

    public void setTopInset(int inset) {
        setPadding(getPaddingLeft(), inset, getPaddingRight(), getPaddingBottom());
    }
}
