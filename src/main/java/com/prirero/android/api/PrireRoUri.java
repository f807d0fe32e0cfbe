/*
 * Turns a link string or a method/params map into a PrireRoUri that holds scheme, authority and
 * either a raw query string or a params map, and generateUrl does the reverse from a map. Both
 * parse paths catch any exception and return an EmptyPrireRoUri instead, so callers always get an
 * object whose getFunction can be called. getFunction hands the parsed instance to
 * PrireRoFunction.create. Parsing a string that contains the OpenNav function value also stores it
 * as the application's last nav fragment URI as a side effect.
 */
package com.prirero.android.api;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.functions.EmptyFunction;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

import java.net.MalformedURLException;
import java.nio.charset.CharacterCodingException;
import java.util.Map;

public class PrireRoUri {

    protected static final String TAG = PrireRoUri.class.getSimpleName();
    public static final String PRIRERO_SCHEME = "prirero";

    protected String mAuthority;
    protected boolean mBeforeStart;
    protected Map<String, Object> mParams;
    protected String mQueryParams;
    protected Uri mRootUri;
    protected String mScheme;

    public PrireRoUri() { }

    /**
     * The before-start flag is set on whatever parse returns, including the empty instance on
     * failure.
     */
    public static PrireRoUri parse(String url, boolean beforeStartUrl) {
        return parse(url).asBeforeStart(beforeStartUrl);
    }

    public static PrireRoUri parse(String url) {
        PrireRoUri uri;

        try {
            // A null url throws here and is caught below, yielding an EmptyPrireRoUri.
            if (url.contains(PrireRoFunction.PrireRoFunctionType.OpenNav.getStringValue())) {
                PrireRoApplication.getInstance().setLastNavFragmentUri(url);
            }

            Uri tmpUri = Uri.parse(url);

            // Find where the query params start in the url string
            int mark = url.indexOf("?");

            uri = new PrireRoUri();
            uri.setRootUri(tmpUri);
            uri.setScheme(tmpUri.getScheme());
            uri.setAuthority(tmpUri.getAuthority());
            uri.setQueryParams(mark > 0 ? url.substring(mark+1) : null);
        }
        catch(Exception e) {
            PrireRoLog.e(TAG, "Caught exception while trying to parse uri", e);

            // return an instance to not force checking for null
            uri = new EmptyPrireRoUri();
        }

        return uri;
    }

    /**
     * The map form sets no root Uri and no query string; a null map or unconvertible entries throw
     * and fall back to the empty instance.
     */
    public static PrireRoUri parse(Map params) {
        PrireRoUri uri;

        try {
            uri = new PrireRoUri();
            uri.setScheme(PRIRERO_SCHEME);
            uri.setAuthority(CouchTyper.toString(params.get("method")));
            uri.setParams(CouchTyper.toMap(params.get("params")));
        }
        catch(Exception e) {
            PrireRoLog.e(TAG, "Caught exception while trying to parse uri", e);

            // return an instance to not force checking for null
            uri = new EmptyPrireRoUri();
        }

        return uri;
    }

    public static String generateUrl(Map<String, Object> map)
            throws MalformedURLException, CharacterCodingException, JsonProcessingException {
        String functionUrl;

        if (map.get("scheme") != null) {
            functionUrl = CouchTyper.toString(map.get("scheme")) + "://";
        } else {
            functionUrl = PRIRERO_SCHEME + "://";
        }

        // The method value becomes the part after "://", which parse later reads back as the
        // authority.
        functionUrl += CouchTyper.toString(map.get("method"));

        Map<String, Object> paramsMap = CouchTyper.toNullableMap(map.get("params"));

        if (paramsMap != null) {
            functionUrl += "?";

            // The prirero scheme carries params as a JSON object after "?", and other schemes as
            // encoded query parameters.
            if (functionUrl.startsWith(PRIRERO_SCHEME)) {
                functionUrl += ObjectMapperFactory.getObjectMapper().writeValueAsString(paramsMap);
            } else {
                // This encodes only paramsMap, not scheme and method.
                functionUrl += UrlUtils.mapToQueryParams(paramsMap);
            }
        }

        return functionUrl;
    }

    public String getAuthority() {
        return mAuthority;
    }

    public PrireRoFunction getFunction() {
        return PrireRoFunction.create(this);
    }

    public boolean isBeforeStart() {
        return mBeforeStart;
    }

    public String getQueryParams() {
        return mQueryParams;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public Uri getRootUri() {
        return mRootUri;
    }

    public String getScheme() {
        return mScheme;
    }

    public void setAuthority(String path) {
        mAuthority = path;
    }

    /**
     * Returns this so it can be chained directly onto parse.
     */
    protected PrireRoUri asBeforeStart(boolean mBeforeStart) {
        this.mBeforeStart = mBeforeStart;

        return this;
    }

    public void setQueryParams(String params) {
        // Surrounding whitespace is trimmed; null stays null.
        mQueryParams = params != null ? params.trim() : null;
    }

    public void setParams(Map params) {
        mParams = params;
    }

    public void setScheme(String scheme) {
        mScheme = scheme;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("scheme", mScheme)
                .add("authority", mAuthority)
                .add("query", mQueryParams)
                .toString();
    }

    protected void setRootUri(Uri uri) {
        mRootUri = uri;
    }

    /**
     * Leaves all fields unset; it exists only so failed parses still yield a usable function
     * object.
     */
    private static class EmptyPrireRoUri extends PrireRoUri {
        @Override
        public PrireRoFunction getFunction() {
            // The instance initializer ties the EmptyFunction to this empty URI, so the function's
            // URI is the failed parse result.
            EmptyFunction emptyFunction = new EmptyFunction() {{
                setUri(EmptyPrireRoUri.this);
            }};

            return emptyFunction;
        }
    }
}
