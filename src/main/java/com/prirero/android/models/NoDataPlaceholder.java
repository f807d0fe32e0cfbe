/*
 * Describes what to show when there is no data: title, subtitle and button caption templates plus
 * the nav events under "on", all filled by Jackson from the annotated fields. Each text getter
 * renders its template through MustacheHelper with a newly built RenderValues, so no values from
 * the caller reach the template.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import java.io.Serializable;
import java.util.ArrayList;

@JsonAutoDetect(setterVisibility=JsonAutoDetect.Visibility.NONE, getterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE)
public class NoDataPlaceholder implements Serializable {
    private static final long serialVersionUID = -1132188588867630959L;

    @JsonProperty("title_text")     String mTitleTemplate;
    @JsonProperty("subtitle_text")  String mDescriptionTemplate;
    @JsonProperty("button_text")    String mButtonCaptionTemplate;
    @JsonProperty("on")             ArrayList<NavEvent> mNavEventSpecs;

    public NoDataPlaceholder() {
    }

    public String getTitle() {
        return MustacheHelper.execute(mTitleTemplate, new RenderValues());
    }

    public String getDescription() {
        return MustacheHelper.execute(mDescriptionTemplate, new RenderValues());
    }

    public String getButtonCaption() {
        return MustacheHelper.execute(mButtonCaptionTemplate, new RenderValues());
    }

    /**
     * Creates and keeps an empty list when "on" was absent, so items a caller adds stay with this
     * placeholder.
     */
    public ArrayList<NavEvent> getNavEventSpecs() {
        if (mNavEventSpecs == null) {
            mNavEventSpecs = new ArrayList<>();
        }
        return mNavEventSpecs;
    }

}
