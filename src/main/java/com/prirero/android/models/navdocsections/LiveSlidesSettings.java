/*
 * Holds settings for polling live slides, bound by Jackson from the annotated fields. When the
 * JSON leaves a value out, the getters supply a default: refresh interval 2, request timeout 30
 * and a built-in URL template. isValid only requires a session id. getLiveSlidesUrl renders the
 * chosen template with that session id.
 */
package com.prirero.android.models.navdocsections;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import java.io.Serializable;

@SuppressWarnings("unused")
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LiveSlidesSettings implements Serializable {
    private static final long serialVersionUID = -8266353928211793177L;
    /**
     * In Mustache, triple-brace placeholders insert values without HTML escaping. getLiveSlidesUrl
     * puts only session_id, not cloudinstanceurl or eid.
     */
    private static final String defaultLiveSlidesUrlTemplate = "{{cloudinstanceurl}}/_fphandler/api/v1/" +
            "eid/{{{eid}}}/slidesession/{{{session_id}}}/slide";
    private static final int defaultRefreshInterval = 2;
    private static final int defaultTimeOutInterval = 30;

    @JsonProperty("refresh_interval")
    Integer mRefreshInterval;

    @JsonProperty("session_url")
    String mLiveSlidesUrlTemplate;

    @JsonProperty("session_id")
    String mSessionId;

    @JsonProperty("request_timeout")
    Integer mTimeOutToCancelRequest;

    public boolean isValid() {
        // An empty string counts as invalid, the same as null.
        return !Strings.isNullOrEmpty(mSessionId);
    }

    public int getRefreshInterval() {
        // A configured 0 is kept. Only a missing value (null) falls back to 2.
        return mRefreshInterval != null ? mRefreshInterval : defaultRefreshInterval;
    }

    public Integer getTimeOutToCancelRequest() {
        // Returns a boxed Integer, unlike getRefreshInterval, but it is never null because the
        // default is boxed.
        return mTimeOutToCancelRequest != null ? mTimeOutToCancelRequest : defaultTimeOutInterval;
    }

    public String getLiveSlidesUrl() {
        // An empty session_url falls back to the default template, the same as a missing one.
        final String liveSlidesUrlTemplate = (Strings.isNullOrEmpty(mLiveSlidesUrlTemplate))
                ? defaultLiveSlidesUrlTemplate : mLiveSlidesUrlTemplate;
        final RenderValues rv = new RenderValues();
        // If isValid was not checked first, this may put a null session id.
        rv.put("session_id", mSessionId);
        return MustacheHelper.execute(liveSlidesUrlTemplate, rv );
    }

}
