/*
 * Fixes the row adapter's document type to RenderableNavDoc without adding behaviour; each of its
 * four constructors passes straight to the matching BaseModelAdapter constructor. The variants
 * without a FilteringFinishedListener leave the listener null, and those taking a row list load it
 * through the overridden addAll.
 */
package com.prirero.android.adapters.listviews;

import android.content.Context;

import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.List;

public class ModelAdapter extends BaseModelAdapter<RenderableNavDoc>{

    public ModelAdapter(FilteringFinishedListener filteringFinishedListener, Context context, RenderableNavDoc navDoc) {
        super(filteringFinishedListener, context, navDoc);
    }

    public ModelAdapter(Context context, RenderableNavDoc navDoc) {
        super(context, navDoc);
    }

    public ModelAdapter(FilteringFinishedListener filteringFinishedListener, Context context, RenderableNavDoc navDoc, List<BaseRowInfo> baseRowInfos) {
        super(filteringFinishedListener, context, navDoc, baseRowInfos);
    }

    public ModelAdapter(Context context, RenderableNavDoc navDoc, List<BaseRowInfo> baseRowInfos) {
        super(context, navDoc, baseRowInfos);
    }
}
