/*
 * Converts between URLs and query parameter maps: appends string parameters to a URL, turns values
 * from the Rhino JavaScript engine into strings and joins them into a query string, parses a URL's
 * query into an ordered map, and trims one slash from either end of a path part. The
 * JavaScript-to-string path runs fromJsToStringQueryParams, which filters through getCleanDbParams
 * and then converts each key and value with jsDataToStringSafe.
 */
package com.prirero.android.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.ImmutableMap;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.CharacterCodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

/**
 * Utility methods for working with url query parameters and url path parts.
 */
public class UrlUtils {
    protected static final String TAG = UrlUtils.class.getSimpleName();

    public static String buildQueryParams(String url, Map<String, String> queryParams) throws MalformedURLException, CharacterCodingException {
        // A null or empty map returns the URL unchanged without parsing it, so
        // MalformedURLException can only arise when there are parameters to add.
        if (queryParams == null || queryParams.isEmpty()) {
            return url;
        }
        UrlBuilder urlBuilder = UrlBuilder.fromUrl(new URL(url));
        // Parameters are added in the map's iteration order; encoding is left to UrlBuilder.
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            urlBuilder.queryParam(entry.getKey(), entry.getValue());
        }
        return urlBuilder.toUrlString();
    }

    public static String mapToQueryParams(Map<String, Object> params) {
        // Keys and values are joined without URL encoding, in HashMap order, which is not stable;
        // e.g. {a: 1.0} gives "a=1", and a null or empty map gives "".
        Map<String, String> stringParams = fromJsToStringQueryParams(params);
        StringBuilder sb = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> it = stringParams.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> pair = it.next();
            sb.append(pair.getKey()).append("=").append(pair.getValue());
            if (it.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    /**
     * Converts the provided query parameters (where values are Objects) to String params
     */
    public static Map<String, String> fromJsToStringQueryParams(Map<String, ?> jsQueryParams) {
        if (jsQueryParams == null) {
            // A null input yields an empty immutable map.
            return ImmutableMap.of();
        }
        Map<String, ?> cleanedDbParams = getCleanDbParams(jsQueryParams);
        Map<String, String> stringParams = new HashMap<>(cleanedDbParams.size());
        for (Map.Entry<String, ?> paramPair : cleanedDbParams.entrySet()) {
            // A value that jsDataToStringSafe cannot convert is stored here as a null value.
            stringParams.put(jsDataToStringSafe(paramPair.getKey()), jsDataToStringSafe(paramPair.getValue()));
        }
        return stringParams;
    }

    public static Map<String, ?> getCleanDbParams(Map<String, ?> jsQueryParams) {
        // Filtering runs only while the active event's initial load is not yet completed; once it
        // is, the result is a plain copy with every entry kept. An application with an active
        // event is required.
        boolean instantActivation = !PrireRoApplication.getInstance().getActiveEvent().isInitialLoadCompleted();
        // The filtering branch drops the "avoid_stringify" key, null values and the string
        // "undefined", e.g. {x: "undefined", y: 2.0} becomes {y: 2.0}.
        return !instantActivation ? new HashMap<>(jsQueryParams) : StreamSupport
                .stream(jsQueryParams.entrySet())
                .filter(e -> !"avoid_stringify".equals(e.getKey()))
                .filter(e -> e.getValue() != null)
                .filter(e -> !"undefined".equals(e.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Converts raw object from js engine to string. Correctly handles numbers (if we simply call
     * toString on Double object, it will produce something like 1.0 for initially number 1),
     * strings, nulls, arrays and objects.
     * Returns null if unable to handle the provided type
     */
    public static String jsDataToStringSafe(Object rawValue) {
        // Rhino passes numbers as Double, so whole values lose the fraction, e.g. 3.0 gives "3"
        // while 2.5 stays "2.5". A null input becomes the string "null".
        if (rawValue instanceof Double) {
            double doubleValue = (double) rawValue;
            int intValues = (int) doubleValue;
            boolean isInteger = doubleValue == intValues;
            if (isInteger) {
                return String.valueOf(intValues);
            } else {
                return String.valueOf(doubleValue);
            }
        } else if (rawValue instanceof CharSequence ||
                   rawValue instanceof Number ||
                   rawValue instanceof Boolean ||
                   rawValue == null) {
            // Use String.valueOf instead of toString to avoid NPE.
            return String.valueOf(rawValue);
        } else if (rawValue instanceof NativeObject ||
                   rawValue instanceof NativeArray) {
            try {
                // JavaScript objects and arrays are written as JSON with the shared ObjectMapper;
                // if serialization fails, the error is logged and null is returned.
                return ObjectMapperFactory.getObjectMapper().writeValueAsString(rawValue);
            } catch (JsonProcessingException e) {
                PrireRoLog.e(TAG, "Unable to convert to json: " + rawValue, e);
                return null;
            }
        } else {
            // Any other type, a Java collection for instance, is logged as a warning and yields
            // null.
            PrireRoLog.w(TAG, "Only strings, number, boolean and null are supported. But got: " + rawValue);
            return null;
        }
    }

    /**
     * Parses query parameters to an ordered map of parameter names and parameter values.
     *
     * @param url the url to parse, may be null
     * @return the map of parameter names to parameter values
     */
    public static Map<String, Object> getQueryParams(URL url) throws URISyntaxException {
        final Map<String, Object> queryPairs;
        if (url == null) {
            // Without a URL the result is an empty, mutable HashMap.
            queryPairs = new HashMap<>();
        } else {
            // Names and values are decoded as UTF-8; toURI throws URISyntaxException for a URL
            // that is not a valid URI.
            final List<NameValuePair> params = URLEncodedUtils.parse(url.toURI(), "UTF-8");
            // A LinkedHashMap keeps first-seen order; a repeated name keeps its first position but
            // takes its last value, e.g. "?a=1&b=2&a=3" gives {a=3, b=2}.
            queryPairs = new LinkedHashMap<>(params.size());
            for (NameValuePair paramPair : params) {
                queryPairs.put(paramPair.getName(), paramPair.getValue());
            }
        }
        return queryPairs;
    }

    public static String removeTrailingSlash(String url) {
        if (url == null) {
            return "";
        }
        // Only one slash is removed, e.g. "a//" becomes "a/"; null becomes an empty string.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String removeLeadingSlash(String urlEndPart) {
        if (urlEndPart == null) {
            return "";
        }
        // Likewise only one leading slash goes, so "//x" becomes "/x".
        return urlEndPart.startsWith("/") ? urlEndPart.substring(1, urlEndPart.length()) : urlEndPart;
    }
}
