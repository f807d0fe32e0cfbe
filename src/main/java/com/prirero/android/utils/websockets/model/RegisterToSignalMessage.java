/*
 * A message asking the server to deliver signals of one type on this connection; it is written as
 * JSON with type registerToSignal plus the signalType field.
 */
package com.prirero.android.utils.websockets.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RegisterToSignalMessage extends WebSocketMessage {
    static final String REGISTER_SIGNAL_TYPE = "registerToSignal";

    @JsonProperty("signalType")
    protected String signalType;

    public RegisterToSignalMessage(String signalType) {
        this.signalType = signalType;
    }

    @Override
    public String getType() {
        return REGISTER_SIGNAL_TYPE;
    }

    public String getSignalType(){
        return signalType;
    }
}
