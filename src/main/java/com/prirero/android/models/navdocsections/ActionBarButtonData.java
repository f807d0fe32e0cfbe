/*
 * Binds one action bar button from navigation JSON: a title template, a list of navigation events
 * and a type string. Getter and setter detection is turned off for Jackson, so the annotated
 * fields are what get bound. The title is rendered through MustacheHelper each time it is read.
 */
package com.prirero.android.models.navdocsections;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.RenderValues;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ActionBarButtonData implements Serializable {
    private static final long serialVersionUID = -1719121215824605273L;
    private static final String validButtonType = "button";

    @JsonProperty("title")
    String mTitleTemplate;

    @JsonProperty("on")
    List<NavEvent> mNavEventSpecs;   // this is a list of navigation event specs

    @JsonProperty("type")
    String mType;

    /**
     * An instance of ActionBar buttons with valid type
     * @return true if button has a valid type
     */
    public boolean isValid() {
        // The comparison runs from the constant side and is case-sensitive, so a missing type
        // (null mType) gives false instead of throwing.
        return validButtonType.equals(mType);
    }

    public String getTitle() {
        // The title is rendered again on every call with a fresh RenderValues to which nothing is
        // added. The result is not cached.
        return MustacheHelper.execute(mTitleTemplate, new RenderValues());
    }

    public List<NavEvent> getNavEventSpecs() {
        return mNavEventSpecs;
    }
}
