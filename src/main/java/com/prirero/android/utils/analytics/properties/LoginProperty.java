/*
 * Carries a login event's activation type and outcome state. The tracker sends the id string of
 * each one under the type and state keys.
 */
package com.prirero.android.utils.analytics.properties;

import com.prirero.android.models.ActivationInfo;

public class LoginProperty extends EventProperty implements AnalyticEventProperty {
    public static final String TYPE_PROPERTY = "type";
    public static final String STATE_PROPERTY = "state";

    private State state;
    private ActivationInfo.Type type;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public ActivationInfo.Type getType() {
        return type;
    }

    public void setType(ActivationInfo.Type type) {
        this.type = type;
    }

    public enum State {
        Ok("ok"),
        Ko("ko"),
        Unknown("unknown");

        public String id;

        State(String id) {
            this.id = id;
        }

        /**
         * Matches on the exact, case-sensitive id, and any other input yields Unknown. For example
         * "OK" gives Unknown, and so does null, because id.equals(null) is false.
         */
        public static State fromString(String type) {
            for (State state : State.values()) {
                if (state.id.equals(type))
                    return state;
            }
            return State.Unknown;
        }
    }
}
