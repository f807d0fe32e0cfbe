/*
 * A message asking the server to stop delivering signals of one type; getType reports
 * unregisterFromSignal, the value held in REGISTER_SIGNAL_TYPE, and signalType names the type.
 */
package com.prirero.android.utils.websockets.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UnregisterFromSignalMessage extends WebSocketMessage {
    static final String REGISTER_SIGNAL_TYPE = "unregisterFromSignal";

    @JsonProperty("signalType")
    protected String signalType;

    public UnregisterFromSignalMessage(String signalType) {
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
