/*
 * Analytics settings holding a token and an anonymization flag; anonymized is false unless set.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

public class AnalyticsSetting {

    public static final String KEY = "analytics";

    @JsonProperty("mixpanel_token")
    protected String mixpanelToken;

    @JsonProperty("anonymized")
    protected boolean anonymized;

    public String getMixpanelToken() {
        // A null token yields the fixed placeholder string; the null-state subclass sets an empty
        // token, so its getter returns "" instead.
        return MoreObjects.firstNonNull(mixpanelToken, "YOUR_MIXPANEL_TOKEN");
    }

    public boolean isAnonymized() {
        return anonymized;
    }

    public static class NullStateAnalyticsSetting extends AnalyticsSetting {
        public NullStateAnalyticsSetting() {
            this.mixpanelToken = "";
        }
    }
}
