/*
 * Serializable holder for a pending app script's info, bound to the JSON key "scrip_info" exactly
 * as spelled, under a fixed id.
 */
package com.prirero.android.models.pdf;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

import java.io.Serializable;

/**
 * Contains pending script info
 */
@SuppressWarnings("UnusedDeclaration")
public class PendingAppScriptDoc implements Serializable {

    String id;

    @JsonProperty("scrip_info")
    AppScriptInfo scriptInfo;

    public PendingAppScriptDoc() {
        // id has no initializer, so this check always passes and every new instance starts with
        // this fixed id.
        if (id == null) {
            id = "pending_app_script";
        }
    }

    public String getId() {
        return id;
    }

    public AppScriptInfo getScriptInfo() {
        return scriptInfo;
    }

    public void setScriptInfo(AppScriptInfo scriptInfo) {
        this.scriptInfo = scriptInfo;
    }
}
