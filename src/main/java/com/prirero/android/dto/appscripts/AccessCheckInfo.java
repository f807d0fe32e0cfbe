package com.prirero.android.dto.appscripts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.Serializable;
import java.util.Map;

/**
 * The node's answer to the event access check script: its status and the raw result, which holds
 * the message to show when access is refused.
 */
public class AccessCheckInfo implements Serializable {

    private static final long serialVersionUID = -6812375090262914317L;

    @JsonProperty("status")
    private String status;

    @JsonProperty("result")
    private Object scriptRawResultObj;

    public ScriptResultInfo.ScriptResultStatus getScriptResultStatus() {
        return ScriptResultInfo.ScriptResultStatus.fromString(status);
    }

    /**
     * True when the result is an object with a message.
     */
    public boolean hasResultData() {
        // The message must itself be an object, the shape that maps into MessageInfo; a
        // plain-string message gives false.
        return scriptRawResultObj instanceof Map && ((Map<?, ?>) scriptRawResultObj).get("message") instanceof Map;
    }

    public ScriptResultInfo getScriptResult() {
        // Converted anew on each call. Call hasResultData first, since a result of another shape
        // may not convert.
        return ObjectMapperFactory.getObjectMapper().convertValue(scriptRawResultObj, ScriptResultInfo.class);
    }

    public Object getScriptRawResultObj() {
        return scriptRawResultObj;
    }
}
