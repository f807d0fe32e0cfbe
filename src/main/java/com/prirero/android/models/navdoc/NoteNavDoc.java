/*
 * Note document chosen by the NOTE type name. On top of HttpNavDoc it adds the ids of the document
 * and its parent, an autosave interval, and three script actions.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

import java.io.Serializable;

public class NoteNavDoc extends HttpNavDoc {

    private static final long serialVersionUID = -2067906514390591306L;

    @JsonProperty("doc_id")
    private String docId;

    @JsonProperty("parent_doc_id")
    private String parentDocId;

    /**
     * Boxed, so it is null when the JSON omits it.
     */
    @JsonProperty("autosave_interval")
    private Integer autosaveInterval;

    @JsonProperty("actions")
    private NoteActions actions;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getParentDocId() {
        return parentDocId;
    }

    public Integer getAutosaveInterval() {
        return autosaveInterval;
    }

    public NoteActions getActions() {
        // A missing "actions" object gives a fresh NoteActions whose three getters return null.
        return (actions != null) ? actions : new NoteActions();
    }

    /**
     * Scripts read from the "save", "delete_button" and "get_parent" keys.
     */
    public static class NoteActions implements Serializable {

        private static final long serialVersionUID = -8001139432640235696L;

        @JsonProperty("save")
        AppScriptInfo save;

        @JsonProperty("delete_button")
        AppScriptInfo deleteButton;

        @JsonProperty("get_parent")
        AppScriptInfo getParent;

        public AppScriptInfo getSave() {
            return save;
        }

        public AppScriptInfo getDeleteButton() {
            return deleteButton;
        }

        public AppScriptInfo getGetParent() {
            return getParent;
        }
    }

}
