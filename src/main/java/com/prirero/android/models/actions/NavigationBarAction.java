/*
 * Navigation bar action read from JSON: an action key, a title and an icon URL, plus an executing
 * flag that starts false and is changed through its setter.
 */
package com.prirero.android.models.actions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.utils.RenderValues;

public class NavigationBarAction extends AppScriptInfo {

    private static final long serialVersionUID = 9009730267575825293L;
    
    @JsonProperty("action_key")
    private String actionKey;
    
    private String     iconUrl;
    @JsonProperty("title")
    private String     title;
    private boolean    isExecuting = false;
    

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isExecuting() {
        return isExecuting;
    }

    public void setExecuting(boolean executing) {
        isExecuting = executing;
    }

    /**
     * Jackson routes "icon_url" through this setter, so the stored value is the text already
     * rendered by MustacheHelper against a fresh RenderValues, not the raw JSON string.
     */
    @JsonProperty("icon_url")
    public void setIconUrl(String iconUrl) {
        this.iconUrl = MustacheHelper.execute(iconUrl, new RenderValues());
    }
    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getActionKey() {
        return actionKey;
    }
}
