/*
 * Holds the live presentation state read from JSON: a mode string, a one-based slide index and
 * optional polling details. Accessors translate the raw values for the app, turning the mode text
 * into a LiveMode and the web-service slide number into a zero-based page.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.InteractiveSession;

@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE
)
public class LiveSlidesInfo {
    private static final int WS_PAGE_OFFSET = 1;
    private static final int MIN_PAGE_WS_NUMBER = 1;

    @JsonProperty(value = "mode")
    String mMode;

    @JsonProperty(value = "slideindex")
    Integer mPageToDisplay;

    @JsonProperty(value = "polling")
    LiveVoteInfo mVotingInfo;

    public LiveMode getMode() {
        return LiveMode.fromString(mMode);
    }

    /*NOTE: slides page navigation uses ZERO-based indexing, while WebService
        uses indexing starting from ONE. Hence slides starting page requires correction
        */
    public Integer getPageToDisplay() {
        // Null, zero or negative indexes yield null, meaning no page; otherwise one is subtracted,
        // so slideindex 1 gives page 0 and slideindex 5 gives page 4.
        if (mPageToDisplay == null || mPageToDisplay < MIN_PAGE_WS_NUMBER) {
            return null;
        }
        return mPageToDisplay - WS_PAGE_OFFSET;
    }

    public LiveVoteInfo getVotingInfo() {
        return mVotingInfo;
    }

    @JsonAutoDetect(
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE
    )
    public static class LiveVoteInfo {
        @JsonProperty(value = "question_id")
        String mVoteQuestionId;

        @JsonProperty(value = "interactivesession_doc")
        InteractiveSession mVoteNavDoc;

        public String getVoteQuestionId() {
            return mVoteQuestionId;
        }

        public InteractiveSession getVoteNavDoc() {
            return mVoteNavDoc;
        }
    }

    public enum LiveMode {
        SLIDES("slide"),
        Voting("polling"),
        UNDEFINED("");

        final String stringValue;

        LiveMode(String modeString) {
            stringValue = modeString;
        }

        /**
         * Trims the input and compares it case-sensitively with each constant's string, so " slide
         * " gives SLIDES while "Slide", null or an unknown word give UNDEFINED; a blank string
         * trims to empty and also matches UNDEFINED.
         */
        public static LiveMode fromString(String modeString) {
            if (modeString != null) {
                for (LiveMode mode : LiveMode.values()) {
                    if (modeString.trim().equals(mode.stringValue)) {
                        return mode;
                    }
                }
                return UNDEFINED;
            }
            return UNDEFINED;
        }
    }
}
