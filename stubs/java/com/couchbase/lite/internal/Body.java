// Stand-in for Couchbase Lite 1.x (not served): called members only.
package com.couchbase.lite.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A JSON document body: parsed properties and their serialised form.
 */
public class Body {

    static final ObjectMapper MAPPER = new ObjectMapper();

    private final Object object;
    private byte[] json;

    public Body(Map<String, Object> properties) {
        this.object = properties;
    }

    Body(Object object, byte[] json) {
        this.object = object;
        this.json = json;
    }

    public Object getObject() {
        return object;
    }

    public byte[] getJson() {
        if (json == null) {
            try {
                json = MAPPER.writeValueAsBytes(object);
            } catch (JsonProcessingException e) {
                throw new IllegalStateException("Body can't be serialised", e);
            }
        }
        return json;
    }

    public String getJSONString() {
        return new String(getJson(), StandardCharsets.UTF_8);
    }

    /** Parses JSON bytes; returns null when they are not JSON. */
    public static Body fromJson(byte[] json) {
        try {
            return new Body(MAPPER.readValue(json, Object.class), json);
        } catch (Exception e) {
            return null;
        }
    }
}
