/*
 * Describes a navigation event on top of TimedProperty's duration: a screen id, a document and its
 * type, the connection mode, and a do-not-track switch. When that switch is set, the tracker skips
 * sending.
 */
package com.prirero.android.utils.analytics.properties;

public class NavProperty extends TimedProperty implements AnalyticEventProperty {
    public static final String ID_PROPERTY = "id";
    public static final String DOCUMENT_ID_PROPERTY = "document_id";
    public static final String DOCUMENT_TYPE_PROPERTY = "document_type";
    public static final String DO_NOT_TRACK_PROPERTY = "do_not_track";
    public static final String CONNECTION_MODE_PROPERTY = "connection_mode";

    private String id;
    private String documentId;
    private String documentType;
    /**
     * When true, trackNavEvent and trackHomeEvent return true without sending anything.
     */
    private boolean doNotTrack = false;
    private ConnectionModeType connectionMode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public boolean isDoNotTrack() {
        return doNotTrack;
    }

    public void setDoNotTrack(boolean doNotTrack) {
        this.doNotTrack = doNotTrack;
    }

    public void setConnectionMode(ConnectionModeType connectionMode) {
        this.connectionMode = connectionMode;
    }

    public ConnectionModeType getConnectionMode() {
        return connectionMode;
    }

    public enum ConnectionModeType {
        ONLINE("online"),
        OFFLINE("offline");

        private String value = "";

        ConnectionModeType(String value) {
            this.value = value;
        }

        /**
         * Unboxes its argument, so a null Boolean throws NullPointerException. True maps to ONLINE
         * and false to OFFLINE.
         */
        public static ConnectionModeType fromBoolean(Boolean isOnline) {
            return isOnline ? ONLINE : OFFLINE;
        }

        /**
         * Returns the lowercase value, for example "offline", instead of the constant name
         * OFFLINE.
         */
        @Override
        public String toString() {
            return this.value;
        }
    }
}
