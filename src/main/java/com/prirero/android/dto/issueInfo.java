/*
 * Builds an issue report sent as JSON: which step failed, the event and activation identifiers,
 * the node URL, details of the app and device, and what the node answered. Callers fill the public
 * fields directly, and the nested classes group the node reply and the device description.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * With getter and setter detection off, only the annotated public fields are written or read.
 */
@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE
)
public class issueInfo implements Serializable {
    private static final long serialVersionUID = 6079444908851289375L;

    /**
     * Jackson writes these by constant name, so renaming a constant changes the issue_context
     * value sent.
     */
    public static enum IssueContext {
        GET_NODE_UL_FROM_DS_ON_ACTIVATION, GET_AUTHENTICATION_DATA_FROM_NODE, GET_NEW_NODE_URL_ON_CONNECTIVITY_CHANGE
    }

    //Event Id
    @JsonProperty("eid")
    public String eventId;

    @JsonProperty("activation_code")
    public String activationCode;

    @JsonProperty("instanceurl")
    public String nodeUrl;

    @JsonProperty("app_manifest")
    public AppInfoAndDeviceStatus appInfoAndDeviceStatus;

    @JsonProperty("issue_context")
    public IssueContext issue_context;

    @JsonProperty("node_response")
    public NodeResponse nodeResponse;

    public static class NodeResponse implements Serializable {
        private static final long serialVersionUID = -6586097964696079743L;

        @JsonProperty("status_code")
        public int responseStatusCode;

        @JsonProperty("response_body")
        public String responseBody;

        @JsonProperty("error")
        public Serializable appError;

        /**
         * Lets Jackson create an instance when reading a report, and lets callers set the fields
         * afterwards.
         */
        public NodeResponse() {
        }

        /**
         * Used when the failure is on the app side; responseStatusCode then stays 0 and
         * responseBody stays null.
         */
        public NodeResponse(Serializable appError) {
            this.appError = appError;
        }

        public NodeResponse(int responseStatusCode, String responseBody) {
            this.responseStatusCode = responseStatusCode;
            this.responseBody = responseBody;
        }
    }

    public static class AppInfoAndDeviceStatus implements Serializable {
        private static final long serialVersionUID = -8422996416207982138L;

        @JsonProperty("version")
        public String version;

        /**
         * Defaults to POD here and android below, so these two values are sent unless a caller
         * overwrites them.
         */
        @JsonProperty("device_type")
        public String deviceType = "POD";

        @JsonProperty("platform")
        public String platform = "android";

        @JsonProperty("system_lang")
        public String systemLanguage;

        @JsonProperty("system_locale")
        public String systemLocale;

        @JsonProperty("wifi_ssid")
        public String wifiSsid;

        @JsonProperty("wifi_bssid")
        public String wifiBssid;

        @JsonProperty("ip_address")
        public String ipAddress;

        @JsonProperty("device_id")
        public String deviceId;

        @JsonProperty("device")
        public String device;
    }


}
