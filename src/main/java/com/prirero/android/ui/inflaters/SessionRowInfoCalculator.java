/*
 * Adds the values SessionRowInflater needs to the base session row info: the tag text and its
 * colors, the track indicator color, the start time and the registered flag. Each one is rendered
 * by key from the row's RenderValues and kept as a string. The inflater decides visibility and
 * fallbacks from these strings, such as using tag_color when track_indicator_color renders empty.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.ui.inflaters.rowinfo.SessionRowInfo;
import com.prirero.android.utils.RenderValues;

public class SessionRowInfoCalculator extends BaseSessionRowInfoCalculator<SessionRowInfo>
{
    protected static final String TAG = SessionRowInflater.class.getSimpleName();

    private static final String START = "start";
    private static final String TAG_KEY = "tag";
    private static final String REGISTERED = "registered";
    private static final String TAG_COLOR = "tag_color";
    private static final String TAG_TITLE_COLOR = "tag_title_color";
    private static final String TAG_BORDER_COLOR = "tag_border_color";
    private static final String TRACK_INDICATOR_COLOR = "track_indicator_color";

    @Override
    public SessionRowInfo preCalculateRow(RenderValues rv)
    {
        SessionRowInfo sessionRowItem = super.preCalculateRow(rv);

        sessionRowItem.tag = renderString(rv, TAG_KEY);
        sessionRowItem.tagColor = renderString(rv, SessionRowInfoCalculator.TAG_COLOR);
        sessionRowItem.tagTitleColor = renderString(rv, SessionRowInfoCalculator.TAG_TITLE_COLOR);
        sessionRowItem.tagBorderColor = renderString(rv, SessionRowInfoCalculator.TAG_BORDER_COLOR);
        sessionRowItem.trackIndicatorColor = renderString(rv, SessionRowInfoCalculator.TRACK_INDICATOR_COLOR);
        sessionRowItem.start = renderString(rv, START);
        // Kept as text; the inflater parses it with Boolean.parseBoolean.
        sessionRowItem.registered = renderString(rv, REGISTERED);

        return sessionRowItem;
    }


    @Override
    protected SessionRowInfo createInfoObject()
    {
        // Supplies a new SessionRowInfo on each call, the type that preCalculateRow fills.
        return new SessionRowInfo();
    }
}
