/*
 * Maps a session document from JSON: an "_id" plus one "voting" map and one "comments" map.
 * hasVotes and hasComments report whether each feature's map is present and its "enabled" entry
 * counts as true.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.CouchTyper;

import java.io.Serializable;
import java.util.Map;

public class InteractiveSession implements Serializable {

    private static final long serialVersionUID = 6492884930026962588L;

    @JsonProperty("_id")
    protected String id;

    @JsonProperty("voting")
    private Map<String, Object> mVoteInfo;

    @JsonProperty("comments")
    private Map<String, Object> comments;

    /**
     * A missing id is returned as an empty string, so callers never receive null.
     */
    public String getId() {
        return id != null ? id : "";
    }


    public Map<String, Object> getVoteInfo() {
        return mVoteInfo;
    }

    public Map<String, Object> getComments() {
        return comments;
    }

    /**
     * A null map gives false before any lookup, and CouchTyper receives false as its second
     * argument.
     */
    public boolean hasVotes() {
        return mVoteInfo != null && CouchTyper.toBoolean(mVoteInfo.get("enabled"), false);
    }

    public boolean hasComments() {
        return comments != null && CouchTyper.toBoolean(comments.get("enabled"), false);
    }

}
