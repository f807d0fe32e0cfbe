package com.prirero.android.tasks.precalculaterows;

import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.List;

/**
 * The calculator for lists whose rows are plain {@link BaseRowInfo}s.
 */
public class BaseRowsDataCalculator extends RowsDataCalculator<BaseRowInfo> {

    /**
     * Rows are built by the nav doc's calculator exactly as in RowsDataCalculator; this only fixes
     * the row type to BaseRowInfo.
     */
    public BaseRowsDataCalculator(RenderableNavDoc navDoc, List<?> sourceItems) {
        super(navDoc, sourceItems);
    }
}
