/*
 * Contract for row calculators: init receives the nav doc and the row render type, then
 * preCalculateRow turns each row's render values into a row info.
 */
package com.prirero.android.ui.inflaters.datacalculator;

import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;
import com.prirero.android.utils.RenderValues;

public interface RowInfoCalculator<I extends RowInfo> {

    void init(RenderableNavDoc navDoc, RowRenderType rowRenderType);

    I preCalculateRow(RenderValues rendedValues);
}
