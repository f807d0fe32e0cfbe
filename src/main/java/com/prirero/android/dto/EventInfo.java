/*
 * Carries an event's credentials, identifiers, manifest, startup lists and replication settings,
 * mapped to and from JSON through annotated getters rather than through fields. Jackson sees only
 * the accessors here, so each JSON name comes from the @JsonProperty on a getter. A setter with a
 * matching name, such as setEventId, is tied to that renamed property. The class is also
 * Serializable, so instances can be stored or passed with Java serialization.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.models.ReplSettings;
import com.prirero.android.models.PrireRoEvent;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Field auto-detection is off, so a field becomes part of the JSON only through an annotated
 * getter or a setter matched to one; a new field with no accessor stays out of the mapping.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class EventInfo implements Serializable {
    /**
     * Fixed so that Java-serialized instances stay readable while the field set remains
     * compatible; changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 6414065018671935588L;
    protected String authenticationKey;
    protected String privateKey;
    protected String eventId;
    protected String activationUuid;
    protected String personId;

    protected PrireRoEvent.EventManifest appManifest;
    protected List<String> beforeStarts, waitFors;
    protected Set<String> kickbacks;
    protected PrireRoEvent.BootstrapConfig bootstrapConfig;
    protected String startWith;
    protected ReplSettings replsettings;

    @JsonProperty(value = "before_starts")
    public List<String> getBeforeStarts() {
        return beforeStarts;
    }

    @JsonProperty(value = "bootstrap_config")
	public PrireRoEvent.BootstrapConfig getBootstrapConfig() {
		return bootstrapConfig;
	}

	@JsonProperty(value = "eid")
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eid) {
        this.eventId = eid;
    }

	@JsonProperty(value = "kickbacks")
	public Set<String> getKickbacks() {
		return kickbacks;
	}

	@JsonProperty(value = "activation_uuid")
    public String getActivationUuid() {
        return activationUuid;
    }

    public void setActivationUuid(String activationUuid) {
        this.activationUuid = activationUuid;
    }

    @JsonProperty(value = "pid")
    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @JsonProperty(value = "auth_key")
    public String getAuthenticationKey() {
        return authenticationKey;
    }

    public void setAuthenticationKey(String authenticationKey) {
        this.authenticationKey = authenticationKey;
    }

    @JsonProperty(value = "private_key")
    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    @JsonProperty(value = "start_with")
    public String getStartWith() {
        return startWith;
    }

    @JsonProperty(value = "manifest")
    public PrireRoEvent.EventManifest getAppManifest() {
        return appManifest;
    }

    @JsonProperty(value = "replsettings")
    public ReplSettings getReplsettings() {
        return replsettings;
    }

    public void setAppManifest(PrireRoEvent.EventManifest appManifest) {
        this.appManifest = appManifest;
    }

    /**
     * Lists only the event id, person id, the two keys and the manifest; a key shows as null when
     * unset and as *** when set, so logs reveal whether it is present without its value.
     */
    @Override
    public String toString() {
        // Keys are masked so they never end up in logs
        return MoreObjects.toStringHelper(this)
                .add("eventId", eventId)
                .add("personId", personId)
                .add("authenticationKey", authenticationKey == null ? null : "***")
                .add("privateKey", privateKey == null ? null : "***")
                .add("appManifest", appManifest)
                .toString();
    }
}
