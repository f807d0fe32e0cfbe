/*
 * Read-only holder for live voting configuration parsed from JSON. It says whether voting is on,
 * gives a fallback interactive session id, says whether the navbar shows a voting button, and
 * holds a nested VoteCommentNavDoc. Only the annotated fields bind, because getter and setter
 * detection is off. Boolean keys missing from the JSON stay false.
 */
package com.prirero.android.models.navdocsections;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;

import java.io.Serializable;

@SuppressWarnings("unused")
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LiveVotingSettings implements Serializable {
    private static final long serialVersionUID = -2497436862680890772L;

    @JsonProperty("enabled")
    boolean mEnabled;

    @JsonProperty("fallback_interactivesessionid")
    String mDefaultSessionId;

    @JsonProperty("navbar_item")
    boolean mShowVotingButton;

    @JsonProperty("nav")
    VoteCommentNavDoc mVoteCommentNavDoc;

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isDefaultSessionValid() {
        // Null and empty both mean there is no fallback session. getDefaultSessionId returns the
        // raw field, so it may be null or empty when this is false.
        return !Strings.isNullOrEmpty(mDefaultSessionId);
    }

    /**
     * @return whether to show voting button in event navbar or not
     */
    public boolean isShowVotingButton() {
        return mShowVotingButton;
    }

    public String getDefaultSessionId() {
        return mDefaultSessionId;
    }

    public VoteCommentNavDoc getVoteCommentNavDoc() {
        return mVoteCommentNavDoc;
    }
}
