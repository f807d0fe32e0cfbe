/*
 * Specializes the base row inflater for session rows by changing only where row theming comes
 * from. The event theme's row directives are combined with the nav doc's session-specific
 * override, picked by the session type. That type is derived from the render type given to init,
 * so init must run before theming.
 */
package com.prirero.android.ui.inflaters;

import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.models.EventTheme;
import com.prirero.android.ui.inflaters.rowinfo.BaseSessionRowInfo;

public class BaseSessionRowInflater<H extends BaseSessionRowInflater.BaseSessionRowViewHolder, I extends BaseSessionRowInfo>
        extends BaseRowInflater<H, I> {

    /**
     * Parses a raw session type string, unlike the no-argument overload, which derives the type
     * from the row render type.
     */
    protected SessionsNavFragment.SessionType getSessionType(String sessionType) {
        return SessionsNavFragment.SessionType.fromString(sessionType);
    }

    @Override protected JsonNode getRowDirectives() {

        EventTheme currentTheme = getThemeHelper().getEventTheme();
            // The same lookup as the base class, except that the override comes from
            // getSessionRowThemeOverride for the current session type.
            JsonNode rowDirectives = currentTheme.getRow(
                    getRowRenderType(),
                    getNavThemeDirectives(),
                    getNavDoc().getSessionRowThemeOverride(getSessionType())
            );

        return rowDirectives;

    }


    public static class BaseSessionRowViewHolder extends BaseRowViewHolder{

        public BaseSessionRowViewHolder(View rowView) {
            super(rowView);
        }
    }

    public SessionsNavFragment.SessionType getSessionType() {
        return SessionsNavFragment.SessionType.fromRowRenderType(getRowRenderType());
    }

}
