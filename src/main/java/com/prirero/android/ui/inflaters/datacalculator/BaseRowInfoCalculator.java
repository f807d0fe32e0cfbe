/*
 * Fills a BaseRowInfo from a row's render values by rendering a fixed set of template keys through
 * renderString into the title, subtitle, badge, image, placeholder, scale mode and background
 * fields.
 */
package com.prirero.android.ui.inflaters.datacalculator;

import com.prirero.android.ui.elements.gif.ScaleMode;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;

public class BaseRowInfoCalculator<I extends BaseRowInfo> extends RowInfoCalculatorImpl<I> {

    private final static String TITLE = "title";
    private final static String SUBTITLE = "subtitle";
    private final static String BADGE = "badge";
    private final static String IMG = "img";
    private static final String PLACEHOLDER = "placeholder_img";
    private static final String IMG_SCALE_MODE = "img_scale_mode";
    private static final String BACKGROUND_IMG = "background_img";

    @Override
    public I preCalculateRow(RenderValues rv) {

        // The parent creates the info object through createInfoObject and stores the raw values on
        // it.
        I baseRowInfo = super.preCalculateRow(rv);

        baseRowInfo.title = renderString(rv, TITLE);
        baseRowInfo.subtitle = renderString(rv, SUBTITLE);
        baseRowInfo.badge = renderString(rv, BADGE);
        baseRowInfo.img = renderString(rv, IMG);
        baseRowInfo.placeHolder = renderString(rv, PLACEHOLDER);

        String imgScaleMode = renderString(rv, IMG_SCALE_MODE);
        // The scale mode is rendered as text first, then mapped to the enum by
        // ScaleMode.fromString.
        baseRowInfo.imageScaleMode = ScaleMode.fromString(imgScaleMode);

        baseRowInfo.backgroundImage = renderString(rv, BACKGROUND_IMG);

        return baseRowInfo;
    }

    @Override
    protected I createInfoObject() {
        return (I) new BaseRowInfo();
    }
}
