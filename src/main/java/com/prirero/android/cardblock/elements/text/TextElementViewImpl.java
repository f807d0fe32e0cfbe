/*
 * Stores the values the presenter pushes through the setters, then builds a LinearLayout holding
 * one styled TextView from them on the first getView call. setupView must run before that first
 * call. Otherwise the margin is null and the style and position switches get null, and each of
 * these throws NullPointerException. Later getView calls return the same container after detaching
 * it from any parent. Setter calls made after the build therefore never reach the widgets.
 */
package com.prirero.android.cardblock.elements.text;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementPosition;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.ScreenUtils;

public class TextElementViewImpl
        extends CardElementImpl<TextElementConfig>
        implements TextElementContract.TextElementView {

    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    private ThemeHelper themeHelper = ThemeHelper.getInstance();
    /**
     * Built with this during field initialisation, so the presenter's setup writes straight into
     * this object's setters.
     */
    private TextElementPresenterImpl textPresenter = new TextElementPresenterImpl(this);

    private LinearLayout mainContainer;
    private String text;
    private CardElementPosition textPosition;
    private int textSizeSp;
    private int textColor;
    private TextElementStyleType textElementStyleType;
    private CardElementMargin cardElementMargin;
    private int backgroundColor;
    private boolean isTextEnabled;
    /**
     * 0 means no line limit, because addTextEventually applies a limit only when the value is
     * positive.
     */
    private int maxNumOfLines;

    @Override
    public void setupView() {
        // Runs every presenter step against the config from the superclass. The presenter throws
        // NullPointerException if that config is null.
        textPresenter.setup(getCardElementConfig());
    }

    @Override
    public View getView() {
        if(mainContainer != null) {
            // An Android view can have only one parent, and adding an attached view to another
            // parent throws IllegalStateException. Detaching here lets the caller add the cached
            // container anywhere.
            removeViewFromParentEventually();
        } else {
            initContainer();
            setContainerMarginEventually();
            addTextEventually();
        }
        return mainContainer;
    }

    private void removeViewFromParentEventually() {
        if(mainContainer.getParent() != null) {
            ((ViewGroup) mainContainer.getParent()).removeView(mainContainer);
        }
    }

    @VisibleForTesting
    public void initContainer() {
        mainContainer = new LinearLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_text_container);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
    }

    @VisibleForTesting
    public void setContainerMarginEventually() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Converts each dp side to pixels. Unboxing a null side would throw, but the presenter
        // fills every side, which is 8dp by default.
        layoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin())
        );

        mainContainer.setLayoutParams(layoutParams);
    }

    @VisibleForTesting
    public void addTextEventually() {
        // When text is disabled, the container is still returned, empty but with its margins.
        if(isTextEnabled) {
            TextView textView = new TextView(prireRoApplication);
            textView.setId(R.id.cb_text_text);
            ViewGroup.LayoutParams textLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            textView.setLayoutParams(textLayoutParams);
            textView.setText(text);
            // The single-argument setTextSize interprets its value as sp.
            textView.setTextSize(textSizeSp);
            textView.setTextColor(textColor);
            // Text longer than the limit is cut at the last allowed line and ends with an
            // ellipsis.
            if (maxNumOfLines > 0) {
                textView.setMaxLines(maxNumOfLines);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
            // Each branch sets the typeface style, then passes the theme's Regular font file and a
            // weight to setFont. ITALIC passes the Italic weight, and BOLD and BOLD_ITALIC pass
            // the Bold weight. UNKNOWN takes the default branch and matches NORMAL.
            switch (textElementStyleType) {
                case NORMAL:
                    textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                    themeHelper.setFont(
                            themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Regular.getWeight(),
                            textView
                    );
                    break;
                case BOLD:
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                    themeHelper.setFont(
                            themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Bold.getWeight(),
                            textView
                    );
                    break;
                case ITALIC:
                    textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                    themeHelper.setFont(
                            themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Italic.getWeight(),
                            textView
                    );
                    break;
                case BOLD_ITALIC:
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                    themeHelper.setFont(
                            themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Bold.getWeight(),
                            textView
                    );
                    break;
                default:
                    textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                    themeHelper.setFont(
                            themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Regular.getWeight(),
                            textView
                    );
                    break;
            }
            // START and END follow the layout direction, so LEFT becomes right-aligned in
            // right-to-left locales. Values other than the three named ones fall back to START.
            switch (textPosition) {
                case LEFT:
                    textView.setGravity(Gravity.START);
                    break;
                case CENTER:
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
                case RIGHT:
                    textView.setGravity(Gravity.END);
                    break;
                default:
                    textView.setGravity(Gravity.START);

            }
            mainContainer.addView(textView);
        }
    }

    @Override
    public void enableText() {
        // Like the other setters, this only records a value for the next build and does not change
        // widgets already created.
        isTextEnabled = true;
    }

    @Override
    public void disableText() {
        isTextEnabled = false;
    }

    @Override
    public void setText(@NonNull String text) {
        this.text = text;
    }

    @Override
    public void setAlignment(@NonNull CardElementPosition textPosition) {
        this.textPosition = textPosition;
    }

    @Override
    public void setSize(int textSizeSp) {
        this.textSizeSp = textSizeSp;
    }

    @Override
    public void setColor(int color) {
        this.textColor = color;
    }

    @Override
    public void setStyle(@NonNull TextElementStyleType textElementStyleType) {
        this.textElementStyleType = textElementStyleType;
    }

    @Override
    public void setMaxNumOfLines(int maxNumOfLines) {
        this.maxNumOfLines = maxNumOfLines;
    }

    @Override
    public void setBackgroundColor(int backgroundColorInt) {
        this.backgroundColor = backgroundColorInt;
    }

    @Override
    public void setMargin(@NonNull CardElementMargin cardElementMargin) {
        this.cardElementMargin = cardElementMargin;
    }
}
