/*
 * Models a person document. newInstance maps a raw key-value map onto typed fields with Jackson,
 * dropping unknown keys, and keeps that same map for mapRepresentation. updateInstance merges new
 * values into the old document's map and rebuilds a document from it. setServerAuthKey and
 * setPrivateKey write straight into the kept map.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.api.PrireRoDocument;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivatedPerson extends PrireRoDocument {
    @JsonProperty("fp_vault")
    private String fpVault;

    @JsonProperty("fp_status")
    private String fpStatus;

    @JsonProperty("fname")
    private String fName;

    @JsonProperty("lname")
    private String lName;

    @JsonProperty("email")
    private String email;

    /**
     * A source map without this key gives false.
     */
    @JsonProperty("do_not_track")
    private boolean doNotTrack;

    @JsonProperty("_ext")
    private Map<String, Object> activatedPersonExtensionsMap;

    /**
     * The raw map the instance was built from, held by reference and not serialized; it is null
     * unless set through newInstance or setActivatedPersonMap.
     */
    @JsonIgnore
    private Map activatedPersonMap;

    private ActivatedPerson() {
    }

    public static ActivatedPerson newInstance(Map values) {
        ObjectMapper objectMapper = new ObjectMapper();
        ActivatedPerson activatedPersonDocument = objectMapper.convertValue(values, ActivatedPerson.class);
        activatedPersonDocument.setActivatedPersonMap(values);
        return activatedPersonDocument;
    }

    /**
     * putAll runs on the old document's own map, so the old and new documents end up sharing one
     * merged map. Example: old {fname: A} plus values {fname: B} turns that map into {fname: B},
     * and the new document reads B from it.
     */
    public static ActivatedPerson updateInstance(ActivatedPerson documentToUpdate, Map values) throws NullPointerException {
        if (documentToUpdate == null || values == null) {
            throw new NullPointerException("documentToUpdate or values are NULL");
        }

        Map oldValues = documentToUpdate.mapRepresentation();
        oldValues.putAll(values);

        return ActivatedPerson.newInstance(oldValues);
    }

    public Map mapRepresentation() {
        return activatedPersonMap;
    }

    public boolean isDoNotTrack() {
        return doNotTrack;
    }

    public String getEmail() {
        return email;
    }

    public String getFName() {
        return fName;
    }

    public String getFpStatus() {
        return fpStatus;
    }

    public String getFpVault() {
        return fpVault;
    }

    public String getLName() {
        return lName;
    }

    public void setActivatedPersonExtensionsMap(Map activatedPersonExtensionsMap) {
        this.activatedPersonExtensionsMap = activatedPersonExtensionsMap;
    }

    public Map<String, Object> getActivatedPersonExtensionsMap() {
        return activatedPersonExtensionsMap;
    }

    /**
     * Only the raw map changes; no typed field reflects this key, but later updateInstance calls
     * carry it over.
     */
    public void setServerAuthKey(String serverAuthKey) {
        activatedPersonMap.put("auth_key", serverAuthKey);
    }

    public void setPrivateKey(String privateKey) {
        activatedPersonMap.put("private_key", privateKey);
    }

    public void setActivatedPersonMap(Map activatedPersonMap) {
        this.activatedPersonMap = activatedPersonMap;
    }
}
