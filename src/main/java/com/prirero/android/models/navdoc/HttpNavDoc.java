/*
 * NavDoc for content loaded over HTTP: the URL, a cache switch and request headers.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Map;

public class HttpNavDoc extends NavDoc {

    private static final long serialVersionUID = 6523237552750936642L;

    @JsonProperty("cache")
    private boolean shouldCache;

    @JsonProperty("url")
    protected String url;

    @JsonProperty("headers")
    private Map<String, Object> mRequestHeaders;

    public boolean shouldCache() {
        return shouldCache;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns an empty immutable map instead of null when no headers are given, so callers can
     * iterate without a null check.
     */
    public Map<String, Object> getRequestHeaders() {
        return mRequestHeaders != null ? mRequestHeaders : Collections.<String, Object>emptyMap();
    }
}
