/*
 * Holds a script path and its parameter map bound from JSON, with a path lookup that falls back to
 * the older target key.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

public class AppScriptInfo implements Serializable {

    private static final long serialVersionUID = 6682546710442774706L;

    /**
     * Example: JSON with only target set to x returns x; when path is also present, path wins.
     */
    public String getJsPath() {
        return jsPath != null ? jsPath : target;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @JsonProperty("path")
    protected String jsPath;

    @JsonProperty("target")
    @Deprecated
    private String target;

    @JsonProperty("params")
    protected Map<String, Object> params;

    public void setJsPath(String jsPath) {
        this.jsPath = jsPath;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", jsPath)
                .add("params", params)
                .toString();
    }

    /**
     * Makes a deep copy through Java serialization, so every value in params must be serializable
     * for the copy to succeed.
     */
    public static AppScriptInfo clone(AppScriptInfo appScriptInfo) {
        return SerializationUtils.clone(appScriptInfo);
    }

    public static AppScriptInfo fromPathAndParams(String jsPath, Map<String, Object> scriptParams) {
        AppScriptInfo appScriptInfo = new AppScriptInfo();

        appScriptInfo.setJsPath(jsPath);
        appScriptInfo.setParams(scriptParams);

        return appScriptInfo;
    }
}
