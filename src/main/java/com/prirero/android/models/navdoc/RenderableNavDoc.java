/*
 * NavDoc subclass whose "render" object is read as RowRenderInfo, which carries a row render type
 * under its own "navtype" and a row theme. The row render type is passed to RowRenderType, which
 * picks the inflater and the RowInfoCalculator for this document. The overloads that take a
 * session row type or a SessionType ignore that argument here and return the same results as the
 * no-argument forms.
 */
package com.prirero.android.models.navdoc;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.google.common.base.MoreObjects;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;

public class RenderableNavDoc extends NavDoc {

    private static final long serialVersionUID = -7129980483868348038L;

    /**
     * Uses the same "render" key as the parent's field; the getRenderInfo override returns this
     * object, so templates and pagination also come from it.
     */
    @JsonProperty("render")
    private RowRenderInfo rowRender;

    @Override
    public RowRenderInfo getRenderInfo() {
        // Returns a new empty RowRenderInfo on each call when there is none, so the row render
        // type is then null and the row theme is MissingNode.
        return (rowRender != null) ? rowRender : new RowRenderInfo();
    }

    @Nullable
    private String getRowRenderTypeString() {
        return getRenderInfo().getRowNavRenderType();
    }

    @NonNull
    public RowRenderType getRowRenderType() {
        // The string may be null; RowRenderType.fromString does the conversion, and the result is
        // marked non-null.
        return RowRenderType.fromString(getRowRenderTypeString());
    }

    public BaseRowInflater getInflater() {
        return getRowRenderType().getInflater(this);
    }

    @Nullable
    public <I extends RowInfo> RowInfoCalculator<I> getRowInfoCalculator() {
        return getRowRenderType().getRowInfoCalculator(this);
    }

    @NonNull
    public RowRenderType getRowRenderType(String sessionRowType) {
        return getRowRenderType();
    }

    public JsonNode getRowThemeOverride() {
        return getRenderInfo().getRowThemeOverride();
    }

    public RenderInfo getRenderInfo(String sessionRowType) {
        return getRenderInfo();
    }

    public JsonNode getSessionRowThemeOverride(SessionsNavFragment.SessionType type) {
        return getRowThemeOverride();
    }

    @Override
    @NonNull
    protected MoreObjects.ToStringHelper getStringHelper() {
        // Shows "UNKNOWN" when the render object has no navtype.
        String rowRenderType = MoreObjects.firstNonNull(getRowRenderTypeString(), "UNKNOWN");
        return super.getStringHelper().add("rowRenderType", rowRenderType);
    }

    /**
     * Still reads "mapping" and "pagination" through the parent class, and adds "navtype" and
     * "theme" inside the render object.
     */
    public static class RowRenderInfo extends NavDoc.RenderInfo {

        private transient JsonNode rowThemeOverride;

        private String rowNavRenderType;

        private Map rowThemeOverrideMap;

        @Nullable
        public String getRowNavRenderType() {
            return rowNavRenderType;
        }

        @JsonIgnore
        public JsonNode getRowThemeOverride() {

            // No theme gives MissingNode, as with NavDoc's theme override.
            if (rowThemeOverrideMap == null) {
                return MissingNode.getInstance();
            }

            // Converted once and cached; being transient, it is rebuilt after Java
            // deserialization.
            if (rowThemeOverride == null) {
                JsonNode rowThemeOverrideParsed = ObjectMapperFactory.getObjectMapper()
                        .convertValue(rowThemeOverrideMap, JsonNode.class);

                rowThemeOverride = rowThemeOverrideParsed;
            }
            return rowThemeOverride;
        }

        @JsonProperty("navtype")
        public void setRowNavRenderType(String rowNavRenderType) {
            this.rowNavRenderType = rowNavRenderType;
        }

        @JsonProperty("theme")
        Map getRowThemeOverridePersistent() {
            return rowThemeOverrideMap;
        }

        @JsonProperty("theme")
        void setRowThemeOverride(Map rowThemeOverrideMap) {
            this.rowThemeOverrideMap = rowThemeOverrideMap;
        }
    }
}
