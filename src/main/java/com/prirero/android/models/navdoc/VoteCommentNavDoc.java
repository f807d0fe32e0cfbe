/*
 * Holds an interactive session document id and voting data read from JSON, plus live-slides voting
 * settings that must be set in code. Live-slides voting counts as enabled only when those settings
 * are present and report themselves valid.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.navdocsections.LiveSlidesSettings;

public class VoteCommentNavDoc extends NavDoc {

    private static final long serialVersionUID = -5030566620087756535L;

    @JsonProperty("doc_id")
    private String interactiveSessionDocId;

    /**
     * Not read from JSON; it stays null until setLiveSlidesVotingSettings is called.
     */
    @JsonIgnore
    private LiveSlidesSettings liveSlidesVotingSettings;

    @JsonProperty("data")
    private InteractiveSession votingData;

    public String getInteractiveSessionDocId() {
        return interactiveSessionDocId;
    }

    public void setInteractiveSessionDocId(String interactiveSessionDocId) {
        this.interactiveSessionDocId = interactiveSessionDocId;
    }

    public void setLiveSlidesVotingSettings(LiveSlidesSettings liveSlidesVotingSettings) {
        this.liveSlidesVotingSettings = liveSlidesVotingSettings;
    }

    public LiveSlidesSettings getLiveSlidesVotingSettings() {
        return liveSlidesVotingSettings;
    }

    public boolean isLiveSlidesVotingEnabled() {
        // The null check comes first, so an unset value gives false instead of throwing.
        return liveSlidesVotingSettings != null && liveSlidesVotingSettings.isValid();
    }

    public InteractiveSession getVotingData() {
        return votingData;
    }
}
