/*
 * Extends the base session row calculation with the values Session2RowInflater shows: start, end,
 * full-line title, tag, registered flag, tag colors and whether the end date is hidden. Each one
 * is rendered by key from the row's RenderValues. The inflater also searches theme directive text
 * for the three public keys to find placeholders.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.ui.inflaters.rowinfo.Session2RowInfo;
import com.prirero.android.utils.RenderValues;

public class Session2RowInfoCalculator extends BaseSessionRowInfoCalculator<Session2RowInfo>
{
    protected static final String TAG = Session2RowInflater.class.getSimpleName();

    private static final String START = "start";
    private static final String END = "end";
    private static final String TAG_KEY = "tag";
    private static final String REGISTERED = "registered";
    private static final String FULL_LINE_TITLE = "full_line_title";
    public static final String TAG_COLOR= "tag_color";
    public static final String TAG_FONT_COLOR= "tag_font_color";
    public static final String END_DATE_HIDDEN = "end_date_hidden";

    @Override
    public Session2RowInfo preCalculateRow(RenderValues rv)
    {
        Session2RowInfo session2Item = super.preCalculateRow(rv);

        session2Item.start = renderString(rv, START);
        session2Item.end = renderString(rv, END);
        session2Item.fullLineTitle = renderString(rv, FULL_LINE_TITLE);
        session2Item.tag = renderString(rv, TAG_KEY);
        session2Item.registered = renderString(rv, REGISTERED);
        session2Item.tagColor = renderString(rv, Session2RowInfoCalculator.TAG_COLOR);
        session2Item.tagFontColor = renderString(rv, Session2RowInfoCalculator.TAG_FONT_COLOR);
        // Only this value is converted, to a Boolean that the inflater treats as absent when null;
        // the others stay strings.
        session2Item.endDateHidden = CouchTyper.toBoolean(renderString(rv, Session2RowInfoCalculator.END_DATE_HIDDEN));

        return session2Item;
    }


    @Override
    protected Session2RowInfo createInfoObject()
    {
        return new Session2RowInfo();
    }
}
