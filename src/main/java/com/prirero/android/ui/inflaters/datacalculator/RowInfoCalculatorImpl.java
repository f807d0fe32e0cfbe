/*
 * Base for row calculators: init stores the nav doc's mustache template map, preCalculateRow
 * builds the info object through the subclass factory and attaches the raw render values, and
 * renderString renders one keyed template. init must run before renderString, because the map
 * field is only set there.
 */
package com.prirero.android.ui.inflaters.datacalculator;

import android.support.annotation.CallSuper;

import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;
import com.prirero.android.utils.RenderValues;

import java.util.Map;

public abstract class RowInfoCalculatorImpl<I extends RowInfo> implements RowInfoCalculator<I> {

    private Map<String, Object> mustacheTemplates;

    @Override
    public void init(RenderableNavDoc navDoc, RowRenderType rowRenderType) {
        setMustacheTemplates(navDoc.getMustacheTemplates());
    }

    @CallSuper
    @Override
    public I preCalculateRow(RenderValues rv) {
        I rowInfo = createInfoObject();
        rowInfo.rawData = rv;
        return rowInfo;
    }

    protected String renderString(RenderValues renderValues, String key) {
        // Subclasses pass only a template key; the stored map is handed to the helper along with
        // it.
        return MustacheHelper.execute(key, getMustacheTemplates(), renderValues);
    }

    protected abstract I createInfoObject();

    protected Map<String, Object> getMustacheTemplates() {
        return mustacheTemplates;
    }

    protected void setMustacheTemplates(Map<String, Object> mustacheTemplates) {
        this.mustacheTemplates = mustacheTemplates;
    }
}
