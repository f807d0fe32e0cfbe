/*
 * Maps a note to its stored JSON form. Field detection is off, so only the annotated getters write
 * body, parent_doc_id, fp_owner, fp_type, timestamp and timestamp_edited. Several of those getters
 * fill in unset values at write time and do not store them, so two writes of the same unsaved note
 * can carry different timestamps.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDocument;

import org.joda.time.DateTime;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class NoteDocument extends PrireRoDocument {

    private static final long serialVersionUID = 809690689462935876L;

    private static final String NOTE_FP_TYPE = "note";

    protected String parentDocId;
    protected String fpOwner;
    protected String content;
    protected String fpType;
    protected Long timestamp;
    protected Long timestampEdited;

    @JsonProperty("body")
    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @JsonProperty("parent_doc_id")
    public String getParentDocId() {
        return parentDocId;
    }

    public void setParentDocId(String mParentDocId) {
        this.parentDocId = mParentDocId;
    }

    @JsonProperty("fp_owner")
    String getFpOwnerPersistent(){
        return fpOwner != null ? fpOwner :  PrireRoApplication.getInstance().getActiveEvent().getActivatedPerson().getId();
    }

    @JsonProperty("fp_owner")
    void setDocumentOwnerPersistent(String documentOwner){
        this.fpOwner = documentOwner;
    }

    @JsonProperty("fp_type")
    String getFpTypePersistent(){
        // An unset type is written as "note".
        return this.fpType != null ? fpType : NOTE_FP_TYPE;
    }

    void setFpTypePersistent(String fpType){
        this.fpType = fpType;
    }

    @JsonProperty("timestamp")
    Long getTimestampPersistent(){
        return  timestamp != null ? timestamp :  DateTime.now().getMillis();
    }

    @JsonProperty("timestamp_edited")
    Long getTimestampEdited(){
        // Has the same fallback, but reads the clock separately, so on one write it may differ
        // slightly from timestamp.
        return timestampEdited != null ? timestampEdited :DateTime.now().getMillis();
    }

    public void setTimestampPersistent(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimestampEdited(Long timestamp) {
        this.timestampEdited = timestamp;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("_id", id)
            .add("timestamp", timestamp)
            .add("timestamp_edited", timestampEdited)
            .add("parentDocId", parentDocId)
            .add("content", content)
            .toString();
    }
}
