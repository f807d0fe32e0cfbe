/*
 * Maps a PrireRoUri to a concrete function handler and gives every handler shared helpers for
 * reading its input. create asks the nested enum to pick a handler class from the uri's scheme and
 * authority, instantiates it reflectively and stores the uri on it. Subclasses implement execute
 * against a Fragment and read their input through getParameters, which prefers the uri's parsed
 * params map and otherwise JSON-decodes the query string. addParams merges extra key/value pairs
 * into an action map, nesting them one level deeper for runscript actions.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PrireRoFunction {
    protected static final String TAG = PrireRoFunction.class.getSimpleName();

    protected PrireRoUri mUri;

    /**
     * Any exception from the type lookup or from newInstance (for example a handler without an
     * accessible no-arg constructor) is logged and replaced by an EmptyFunction that has no uri
     * set, so callers never receive null.
     */
    public static PrireRoFunction create(final PrireRoUri uri) {
        PrireRoFunction function;
        try {
            function = PrireRoFunctionType.fromUri(uri).handlerClass.newInstance();
            function.setUri(uri);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to instantiate class from the uri: " + uri);
            function = new EmptyFunction();
        }

        return function;
    }

    /**
     * Wraps the single pair in a one-element list, so it has the same in-place mutation and null
     * handling as addParams.
     */
    public static Map<String, Object> addParam(final Map<String, Object> action, final Pair<String, Object> additionalParam) {

        return addParams(action, Collections.singletonList(additionalParam));
    }

    /**
     * Mutates and returns the same map; a null action, or a null or empty list, returns the action
     * untouched. When "method" equals "runscript" ignoring case, pairs go into
     * action["params"]["params"], creating both maps if missing; otherwise they go into
     * action["params"]. Example: {method:"runscript"} plus ("a",1) becomes {method:"runscript",
     * params:{params:{a:1}}}. Existing "params" values must be HashMap instances, or the casts
     * throw ClassCastException.
     */
    public static Map<String, Object> addParams(final Map<String, Object> action, final List<Pair<String, Object>> additionalParams) {

        if (action != null && additionalParams != null && !additionalParams.isEmpty()) {
            Boolean runScript = false;
            if (action.get("method") != null && ((String) action.get("method")).equalsIgnoreCase("runscript")) {
                runScript = true;
                if (action.get("params") == null) {
                    action.put("params", new HashMap<String, Object>());
                }
                if (action.get("params") != null) {
                    HashMap<String, String> params = (HashMap<String, String>) ((HashMap<String, Object>) action.get("params")).get("params");
                    if (params == null) {
                        ((HashMap<String, Object>) action.get("params")).put("params", new HashMap<String, Object>());
                    }
                }
            } else if (action.get("params") == null) {
                action.put("params", new HashMap<String, Object>());
            }
            // Pairs are written with put in list order, so a later pair with the same key
            // overwrites an earlier one and any existing entry.
            for (Pair<String, Object> param : additionalParams) {
                if (runScript) {
                    ((HashMap<String, Object>) ((HashMap<String, Object>) action.get("params")).get("params")).put(param.first, param.second);
                } else {
                    ((HashMap<String, Object>) action.get("params")).put(param.first, param.second);
                }
            }
        }

        return action;
    }

    public abstract void execute(Fragment mFrg);

    /**
     * Returns null when there is no uri or neither params nor query params exist. A params map is
     * converted with Jackson's convertValue; otherwise the query string is URL-decoded and parsed
     * as JSON. On any failure a warning is logged and a default instance of the class is returned
     * instead.
     */
    public <T> T getParameters(final Class<T> classConvertTo) {
        T o = null;
        if (mUri != null && (mUri.getParams() != null || mUri.getQueryParams() != null)) {
            try {
                final ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
                if (mUri.getParams() != null) {
                    o = objectMapper.convertValue(mUri.getParams(), classConvertTo);
                } else {
                    // Escape lone '%' signs so they don't break URL decoding
                    final String decodedParams = URLDecoder.decode(mUri.getQueryParams().replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
                    // The decoded text must be a JSON document matching the target class; for
                    // example a query of %7B%22a%22%3A1%7D decodes to {"a":1}.
                    o = objectMapper.readValue(decodedParams, classConvertTo);
                }
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Failed to parse: " + mUri.getQueryParams(), e);

                try {
                    o = classConvertTo.newInstance();
                } catch (InstantiationException | IllegalAccessException e1) {
                    // Reached for interface types such as Map, whose newInstance throws
                    // InstantiationException; since HashMap is assignable to Map, an empty HashMap
                    // is returned. For other uninstantiable classes the result stays null.
                    if (classConvertTo.isAssignableFrom(HashMap.class)) {
                        o = classConvertTo.cast(new HashMap<String, Object>());
                    }
                }
            }
        }

        return o;
    }

    /**
     * Returns the uri's params map when present, otherwise the query string decoded as a Map. The
     * result can still be null when there is no uri or no parameters at all.
     */
    public Map<String, Object> getParameters() {
        return mUri != null && mUri.getParams() != null ? mUri.getParams() : getParameters(Map.class);
    }

    public PrireRoUri getUri() {
        return mUri;
    }

    protected void setUri(PrireRoUri mUri) {
        this.mUri = mUri;
    }

    /**
     * True only for a uri flagged before-start whose handler is neither OpenNavFunction nor
     * AlertFunction.
     */
    public boolean isBeforeStartFunctionWithoutUi() {
        return !(this instanceof OpenNavFunction) && !(this instanceof AlertFunction) &&
                mUri != null && mUri.isBeforeStart();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("uri", mUri).toString();
    }

    /**
     * Each constant pairs the authority string that selects it with the handler class that create
     * instantiates.
     */
    public enum PrireRoFunctionType implements Serializable {
        Alert("alert", AlertFunction.class),
        CloseFullScreen("closefullscreennav", CloseFullScreenNavFunction.class),
        CloseLastNav("closeLastNav", CloseLastNavFunction.class),
        Eval("eval", EvalFunction.class),
        FlushReplications("flushreplications", FlushReplicationsFunction.class),
        FlushWebViewsPool("flushwebviewspool", FlushWebViewsPoolFunction.class),
        HideSpotman("hidespotman", HideSpotmanFunction.class),
        HttpReq("httpreq", HttpReqFunction.class),
        NativeCall("nativecall", NativeCallFunction.class),
        CacheFile("cachefile", CacheFileFunction.class),
        OneTimeReplication("singlerepl", OneTimeReplicationFunction.class),
        OpenNav("opennav", OpenNavFunction.class),
        OpenOrUpdateNav("openorupdatenav", OpenOrUpdateNavFunction.class),
        PresentNav("presentnav", PresentNavFunction.class),
        OpenEventsList("openeventslist", OpenEventsListFunction.class),
        OpenAppSettingsFunction("openappsettings", OpenAppSettingsFunction.class),
        PlaySound("playsound", PlaySoundFunction.class),
        SaveAttach("saveattach", SaveAttachFunction.class),
        SavePhoto("savephoto", SavePhotoFunction.class),
        ShowNav("shownav", ShowNavFunction.class),
        SystemFunction("", SystemFunction.class),
        Vibrate("vibrate", VibrateFunction.class),
        Tweet("tweet", TweetFunction.class),
        AddToCalendarFunction("nativecalendar", AddToCalendarFunction.class),
        AddContactFunction("nativeaddressbook", AddContactFunction.class),
        RunScriptFunction("runscript", RunScriptFunction.class),
        PostInAppNotificationFunction("postnotification", PostInAppNotificationFunction.class),
        ResetNavigation("resetnavigation", ResetNavigationFunction.class),
        UnknownFunction("", EmptyFunction.class);

        /**
         * Compared ignoring case, so the mixed-case "closeLastNav" also matches an authority of
         * "closelastnav".
         */
        final String stringValue;
        final Class<? extends PrireRoFunction> handlerClass;

        PrireRoFunctionType(String type, Class<? extends PrireRoFunction> klass) {
            stringValue = type;
            handlerClass = klass;
        }

        protected static PrireRoFunctionType fromUri(PrireRoUri uri) {
            PrireRoFunctionType type;

            if (uri == null || uri.getScheme() == null) {
                type = UnknownFunction;
            } else if (!uri.getScheme().equalsIgnoreCase("prirero")) {
                type = SystemFunction;
            } else {
                String authority = uri.getAuthority();
                type = UnknownFunction;

                for (PrireRoFunctionType eachType : PrireRoFunctionType.values()) {
                    if (eachType.stringValue.equalsIgnoreCase(authority)) {
                        type = eachType;
                        break;
                    }
                }
            }

            return type;
        }

        public String getStringValue() {
            return stringValue;
        }
    }
}
