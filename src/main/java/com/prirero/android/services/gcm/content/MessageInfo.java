package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * A message to show to the user: a push message, a local notification or a script's answer.
 */
public class MessageInfo implements Serializable {

    /**
     * Kept fixed so serialized messages stay readable after the class changes.
     */
    private static final long serialVersionUID = -5271736154839271637L;

    /**
     * Title and body stay null when the JSON lacks them; the getters return them as they are.
     */
    @JsonProperty("title")
    public String title;

    @JsonProperty("body")
    public String body;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Null fields print as "null".
        return MoreObjects.toStringHelper(this).add("title", title).add("body", body).toString();
    }
}
