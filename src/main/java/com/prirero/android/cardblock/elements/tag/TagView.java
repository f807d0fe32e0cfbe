/*
 * A text view drawn as a chip for one tag: the constructor sets wrap-content size with a 5dp right
 * gap to the next chip, centered white text at 13sp, the theme's regular font and a shape_chip
 * background, which the two color setters then recolor in place.
 */
package com.prirero.android.cardblock.elements.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.ScreenUtils;

public class TagView extends AppCompatTextView {

  public static final int TAG_LEFT_MARGIN_DP = 0;
  public static final int TAG_RIGHT_MARGIN_DP = 5;
  private static final int TAG_TOP_MARGIN_DP = 0;
  private static final int TAG_BOTTOM_MARGIN_DP = 0;
  private static final int SHAPE_STROKE_DP = 2;
  private static final int TEXT_SIZE_SP = 13;

  private ThemeHelper themeHelper;

  public TagView(Context context) {
    super(context);
    themeHelper = ThemeHelper.getInstance();
    init();
  }

  private void init() {
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(ScreenUtils.pxFromDp(getContext(), TAG_LEFT_MARGIN_DP),
        ScreenUtils.pxFromDp(getContext(), TAG_TOP_MARGIN_DP),
        ScreenUtils.pxFromDp(getContext(), TAG_RIGHT_MARGIN_DP),
        ScreenUtils.pxFromDp(getContext(), TAG_BOTTOM_MARGIN_DP));
    setLayoutParams(layoutParams);
    setGravity(Gravity.CENTER);
    // mutate gives this chip its own copy of the drawable state, so recoloring one chip does not
    // recolor other chips that use the same resource.
    setBackground(getContext().getDrawable(R.drawable.shape_chip).mutate());
    setTextColor(Color.WHITE);
    // setTextSize(float) reads the value in sp.
    setTextSize(TEXT_SIZE_SP);

    setThemeFont();
  }

  public void setTagBackgroundColor(int color) {
    // Assumes shape_chip inflates to a GradientDrawable; any other drawable type would throw
    // ClassCastException here and in setTagStrokeColor.
    GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
    gradientDrawable.setColor(color);
  }

  public void setTagStrokeColor(int color) {
    GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
    // Each call sets the stroke width back to 2dp along with the color.
    gradientDrawable.setStroke(ScreenUtils.pxFromDp(getContext(), SHAPE_STROKE_DP), color);
  }

  public void setTagTextColor(int tagTextColor) {
    setTextColor(tagTextColor);
  }

  private void setThemeFont() {
    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
        Themer.ThemeFontSelector.Regular.getWeight(), this);
  }

}
