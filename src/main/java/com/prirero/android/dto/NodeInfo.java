/*
 * Describes the node the app is told to connect to for an event. The node URL list, event id,
 * status and a revoke-access flag are mapped to JSON, while the activation code, ActivationPlus
 * data and a blockers-agreed flag are held locally beside them. Only annotated members take part
 * in JSON, and getNodeUrl reduces the node list to a single base URL.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.prirero.android.models.ActivationPlus;
import com.prirero.android.utils.UrlUtils;

import java.io.Serializable;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class NodeInfo implements Serializable {
	private static final long serialVersionUID = -1791986332052257948L;

	protected List<NodeUrl> 	nodes;
    protected String        eventId;
	protected String 		activationCode;
    @JsonProperty(value = "status")
	protected String 		status;

    @JsonProperty(value = "revoke_app_access")
    protected boolean		revokeAppAccess;

    private ActivationPlus activationPlus;

    boolean mBlockersAgreed;

    @JsonIgnore
    public boolean isBlockersAgreed() {
        return mBlockersAgreed;
    }

    public void setBlockersAgreed(boolean blockersAgreed) {
        this.mBlockersAgreed = blockersAgreed;
    }

    @JsonIgnore
    public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

    @JsonIgnore
    public ActivationPlus getActivationPlus() {
        return activationPlus;
    }

    public void setActivationPlus(ActivationPlus activationPlus) {
        this.activationPlus = activationPlus;
    }

    public String getStatus() {
	    return status;
    }

    /**
     * Whether the node asks for the app's access to be revoked.
     */
    public boolean isRevokeAppAccess() {
        return revokeAppAccess;
    }

    @JsonProperty(value = "eid")
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eid) {
        this.eventId = eid;
    }

    @JsonIgnore
    public String getNodeUrl() {
        // Uses only the first entry: a null or empty list gives null, otherwise that entry's url
        // is passed through UrlUtils.removeTrailingSlash, and any further nodes are ignored.
        return nodes == null || nodes.isEmpty() ? null : UrlUtils.removeTrailingSlash(nodes.get(0).getUrl());
    }

    /**
     * Package-private, yet the explicit annotation still makes Jackson use this accessor for the
     * nodes array.
     */
    @JsonProperty(value = "nodes")
    List<NodeUrl> getNodesSent() {
        return nodes;
    }

    void setNodesSent(List<NodeUrl> nodes) {
        this.nodes = nodes;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Eid", getEventId())
                .add("NodeUrl", getNodeUrl())
                .add("ActivationCode", getActivationCode())
                .add("status", getStatus())
                .add("revokeAppAccess", isRevokeAppAccess())
                .toString();
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    static class NodeUrl implements Serializable {
        private static final long serialVersionUID = 7356108710550136933L;

        String url;

        @JsonProperty(value = "instanceurl")
        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(" {instanceurl: ");
            sb.append(url);
            sb.append(" } ");
            return sb.toString();
        }
    }
}
