/*
 * An outgoing message carrying a caller's signal map to the server, written as JSON with type
 * sendSignal and the map under signal.
 */
package com.prirero.android.utils.websockets.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class SendSignalMessage extends WebSocketMessage {
    static final String SEND_SIGNAL_TYPE = "sendSignal";

    @JsonProperty("signal")
    protected Map signal;

    public SendSignalMessage(Map signal) {
        this.signal = signal;
    }

    @Override
    public String getType() {
        return SEND_SIGNAL_TYPE;
    }
}
