/*
 * Base for outgoing socket messages. Subclasses supply the type through getType, and toString
 * turns the message into JSON with one shared ObjectMapper; WebSocketManager sends that string as
 * the socket text.
 */
package com.prirero.android.utils.websockets.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.Serializable;

import timber.log.Timber;

public abstract class WebSocketMessage implements Serializable {
    private static ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

    @JsonProperty("replyId")
    protected String replyId;

    protected String type;

    @JsonProperty("type")
    abstract public String getType();

    /**
     * Sets the reply id and returns this same message, so the call can be chained before toString.
     */
    public WebSocketMessage expectResponseFromServer(String replyId) {
        this.replyId = replyId;
        return this;
    }

    @Override
    public String toString() {
        try {
            return objectMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            Timber.e(e);
        }
        // Reached only when serialization fails; the result is Object's default string, not JSON.
        return super.toString();
    }
}
