package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node's answer to an activation that the user must first agree to: the blockers to show one
 * after the other before activating again with the blockers agreed.
 */
public class BlockersInfo implements Serializable {

    private static final long serialVersionUID = 2650374920377193512L;

    @JsonProperty("blockers")
    private List<Blocker> blockers = new ArrayList<>();

    public List<Blocker> getBlockers() {
        return blockers;
    }

    public static class Blocker implements Serializable {

        private static final long serialVersionUID = -3346297463310529178L;

        /**
         * Any of these texts is null when the reply leaves it out.
         */
        @JsonProperty("title")
        private String title;

        @JsonProperty("message")
        private String message;

        @JsonProperty("cancel_button_text")
        private String cancelButtonText;

        @JsonProperty("next_button_text")
        private String nextButtonText;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getCancelButtonText() {
            return cancelButtonText;
        }

        public String getNextButtonText() {
            return nextButtonText;
        }
    }
}
