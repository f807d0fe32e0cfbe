/*
 * Fallback calculator for unrecognised row types: init does nothing, and preCalculateRow logs an
 * error with the render values and returns a new BaseRowInfo without assigning rawData or any
 * rendered field.
 */
package com.prirero.android.ui.inflaters.datacalculator;

import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;

import timber.log.Timber;

public class UnknownRowInfoCalculator implements RowInfoCalculator {

    @Override
    public BaseRowInfo preCalculateRow(RenderValues renderValues) {
        Timber.e("Unable to pre-calculate row info: " + renderValues);
        return new BaseRowInfo();
    }

    @Override
    public void init(RenderableNavDoc navDoc, RowRenderType rowRenderType) {

    }
}
