/*
 * Holds one navigation event read from JSON: an event name under "event" and a target string under
 * "target". Jackson's getter and setter detection is off, so only the two annotated fields are
 * read and written. getType maps the stored name to a NavEventType on each call and does not store
 * the enum.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

@JsonAutoDetect(setterVisibility=JsonAutoDetect.Visibility.NONE, getterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE)
public class NavEvent implements Serializable {

    private static final long serialVersionUID = -6640642579511973754L;

    public static enum NavEventType {
        Scan("scan"),
        Tap("tap"),
        LastPageTap("last_page_tap"),
        PhotoTaken("photo_taken"),
        PhotoEdited("photo_edited"),
        Success("success"),
        Fail("fail"),
        CLOSE("close"),
        REFRESH("refresh"),
        Unknown("");

        private final String mEvent;

        private NavEventType(String e) {
            mEvent = e;
        }

        /**
         * Matches ignoring case, so "Last_Page_Tap" gives LastPageTap. Null or any unmatched name
         * gives Unknown, and so does "", since Unknown's own name is empty.
         */
        public static NavEventType fromString(String event) {

            if (event != null) {
                for (NavEventType et: NavEventType.values()) {
                    if (event.equalsIgnoreCase(et.mEvent))
                        return et;
                }
            }

            return NavEventType.Unknown;
        }
    }

    @JsonProperty("event")
    String event;

    public String getTarget() {
        return target;
    }

    @JsonProperty("target")
    String target;

    /**
     * Recomputed from the raw string each time; an unknown name yields Unknown, never null.
     */
    public NavEventType getType() {
        return NavEventType.fromString(event);
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("event", event)
            .add("target", target)
            .toString();
    }
}
