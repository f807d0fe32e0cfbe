package com.prirero.android.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import java.io.Serializable;

public class PrireRoDocument implements Serializable {
    /** Identity and revision of this document. */
    @JsonProperty("_id") protected String id;
    /**
     * Maps to the CouchDB-style "_rev" field; a null revision means the document has never been
     * saved.
     */
    @JsonProperty("_rev") protected String revision;

    /**
     * Gets the identity of this document.
     * @return The identity of this document.
     */
    @JsonIgnore
    public String getId() {
        return id;
    }

    /**
     * Gets the revision of this document.
     * @return The revision of this document.
     */
    @JsonIgnore
    public String getRevision() {
        return revision;
    }

    /**
     * Gets a value indicating whether this document is new.
     * @return True if this document has no revision; otherwise, false.
     */
    @JsonIgnore
    public boolean isNew() {
        // Depends on setRevision ignoring empty values, so an empty revision never marks a
        // document as saved.
        return revision == null;
    }

    /**
     * Sets the id of this document.
     * This method will prevent the setting of the identifier
     * if an identifier already exists.
     * @param id The id to set for this document.
     */
    public void setId(String id) {
        // We don't want to set or overwrite ids
        // once they are in use.
        if (this.id != null || Strings.isNullOrEmpty(id))
            return;

        // Reached only when no id is set yet and the new id is non-empty, so the first valid id is
        // permanent.
        this.id = id;
    }

    /**
     * Sets the revision of this document.
     * @param rev The revision to set for this document.
     */
    public void setRevision(String rev) {
        // Empty or null revisions are ignored, keeping any earlier revision.
        if (Strings.isNullOrEmpty(rev))
            return;

        this.revision = rev;
    }
}
