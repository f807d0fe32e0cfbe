/*
 * Reads the "render" JSON value twice: once as a map from session row type to render info, and
 * once as a single base render info. Lookups by session type fall back to an empty RowRenderInfo.
 * The row render type and the theme override therefore come from the entry keyed by the session's
 * type string.
 */
package com.prirero.android.models.navdoc;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapLikeType;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;

public class SessionsNavDoc extends SearchableAndFilterableNavDoc {

    private static final long serialVersionUID = -6733387726704993020L;

    private RowRenderInfo baseRender;

    private Map<String, RowRenderInfo> perSessionTypeRenders;

    public SessionsNavDoc()
    {
    }

    @Override
    public RowRenderInfo getRenderInfo()
    {
        // Never returns null; when no base render was read, a new empty RowRenderInfo is built on
        // each call.
        return baseRender != null ? baseRender : new RowRenderInfo();
    }

    @JsonProperty("render")
    void setRenderInfoPersistent(Object rawRenderInfo)
    {
        // The same raw value is converted into both shapes, and each result is stored separately
        // for the two getRenderInfo variants.
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        MapLikeType rendersMapType = mapper.getTypeFactory().constructMapLikeType(Map.class, String.class, RowRenderInfo.class);
        perSessionTypeRenders = mapper.convertValue(rawRenderInfo, rendersMapType);
        baseRender = mapper.convertValue(rawRenderInfo, RowRenderInfo.class);
    }

    @Override
    public RowRenderInfo getRenderInfo(String sessionRowType)
    {
        // A missing map or a missing key both end in a new empty RowRenderInfo, so callers never
        // get null.
        RowRenderInfo rowRenderInfo = perSessionTypeRenders != null ? perSessionTypeRenders.get(sessionRowType) : null;
        if (rowRenderInfo == null)
        {
            rowRenderInfo = new RowRenderInfo();
        }    return rowRenderInfo;
    }

    @Override
    @Nullable
    public RowRenderType getRowRenderType(String sessionRowType)
    {
        // A missing render type string gives RowRenderType.Null, and an unrecognised one gives
        // TextDoubleRow, through fromString.
        String rowRenderTypeString = getRenderInfo(sessionRowType).getRowNavRenderType();
        return RowRenderType.fromString(rowRenderTypeString);
    }

    @Override
    public JsonNode getSessionRowThemeOverride(SessionsNavFragment.SessionType sessionType)
    {
        // The session type's type string is the key into the per-type render map.
        String sessionRowType = sessionType.type;
        RowRenderInfo renderInfo = getRenderInfo(sessionRowType);
        return renderInfo.getRowThemeOverride();
    }
}
