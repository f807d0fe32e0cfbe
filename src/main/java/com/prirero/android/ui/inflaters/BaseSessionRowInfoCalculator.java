/*
 * Extends the base row-info calculator for session rows. init picks the mustache templates for the
 * session type derived from the render type, keeps the nav doc's pagination templates, and turns
 * on expanded rendering only for Master sessions. preCalculateRow then adds the rendered page key,
 * the agenda type and, when enabled, the expand flag to the base row info. init must therefore run
 * before preCalculateRow.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.ui.inflaters.datacalculator.BaseRowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.BaseSessionRowInfo;
import com.prirero.android.utils.RenderValues;

public class BaseSessionRowInfoCalculator<I extends BaseSessionRowInfo> extends BaseRowInfoCalculator<I> {

    private boolean renderExpandedTemplate;
    private NavDoc.RenderInfo.PaginationTemplates paginationTemplates;


    @Override public I preCalculateRow(RenderValues rv) {
        // The unchecked cast relies on the base calculator producing an instance of I.
        I sessionBaseRowInfo = (I) super.preCalculateRow(rv);

        // The pagination key is itself a mustache template, rendered against this row's values to
        // give the page key.
        String pageKey = getPaginationTemplates().getKey();
        sessionBaseRowInfo.pageKey = MustacheHelper.execute(pageKey, rv);
        sessionBaseRowInfo.sessionRowType = CouchTyper.toString(rv.get("agenda_type"));

        if(renderExpandedTemplate) {
            // The row is marked expanded only when the rendered "expanded" template reads as true;
            // any other output leaves it false.
            sessionBaseRowInfo.expand = Boolean.valueOf(renderString(rv, "expanded"));
        }

        return sessionBaseRowInfo;
    }

    @Override
    public void init(RenderableNavDoc navDoc, RowRenderType rowRenderType) {
        SessionsNavFragment.SessionType sessionType = SessionsNavFragment.SessionType.fromRowRenderType(rowRenderType);
        // Row templates come from the render info for the session type's string, while pagination
        // templates come from the default render info.
        setMustacheTemplates(navDoc.getRenderInfo(sessionType.getString()).getMustacheTemplates());
        setPaginationTemplates(navDoc.getRenderInfo().getPaginationTemplates());
        renderExpandedTemplate = (sessionType == SessionsNavFragment.SessionType.Master);
    }


    public NavDoc.RenderInfo.PaginationTemplates getPaginationTemplates() {
        return paginationTemplates;
    }

    public void setPaginationTemplates(NavDoc.RenderInfo.PaginationTemplates paginationTemplates) {
        this.paginationTemplates = paginationTemplates;
    }

}
