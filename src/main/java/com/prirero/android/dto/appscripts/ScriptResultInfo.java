package com.prirero.android.dto.appscripts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.services.gcm.content.MessageInfo;

import java.io.Serializable;

/**
 * The result an app script run on the node gives back: the message to show about it.
 */
public class ScriptResultInfo implements Serializable {

    private static final long serialVersionUID = 4419370281622871206L;

    @JsonProperty("message")
    private MessageInfo messageInfo;

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public enum ScriptResultStatus {
        SUCCESSFUL("successful"),
        FAILED("failed"),
        UNDEFINED("undefined");

        private final String text;

        ScriptResultStatus(String text) {
            this.text = text;
        }

        /**
         * Case-insensitive; a missing or unknown status is UNDEFINED.
         */
        @JsonCreator
        public static ScriptResultStatus fromString(String status) {
            // Jackson reads the status through this too, so an unknown value becomes UNDEFINED
            // instead of failing the read.
            for (ScriptResultStatus value : values()) {
                if (value.text.equalsIgnoreCase(status)) {
                    return value;
                }
            }
            return UNDEFINED;
        }
    }
}
