/*
 * Keeps the last node url and database uuid in static fields shared by every instance. It fires
 * the registered change listeners only when either value differs from the stored one. The getters
 * do not read those fields; they derive url, database url and uuid from the active event. request
 * builds the target from getUrl and the given path, puts the event's server auth headers under any
 * caller headers, and calls asHttpRequest. It then hands the error and response to the callback.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;

import com.google.common.base.Verify;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsListenerFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import java8.util.function.Supplier;

/**
 * event.node: the node that serves the active event, read from that event. The directory service
 * task tells of a move to another node; scripts read the node, send requests to its event API and
 * listen for "change" of the node.
 */
public class AsNode extends JsAwareObject {

    private static final long serialVersionUID = -2950317560214183214L;

    private static final String TAG = AsNode.class.getSimpleName();

    private static String nodeUrl;
    private static String nodeDbUuid;

    /**
     * Static and concurrent, so listeners added through any instance hear every setNodeInfo call.
     * A listener can be added or removed while setNodeInfo iterates over the map.
     */
    private static final Map<String, AsListenerFunction> changeListeners = new ConcurrentHashMap<>();

    /**
     * Called when the directory service gives the event's node; "change" listeners get the new url
     * and uuid.
     */
    public static void setNodeInfo(String url, String dbUuid) {
        // Both values are compared before they are stored, so a repeat of the same url and uuid
        // notifies nobody.
        boolean changed = !CouchTyper.toString(url).equals(CouchTyper.toString(nodeUrl))
                || !CouchTyper.toString(dbUuid).equals(CouchTyper.toString(nodeDbUuid));
        nodeUrl = url;
        nodeDbUuid = dbUuid;
        if (changed) {
            // Built once per change; every listener is triggered with this same map instance.
            Map<String, Object> nodeInfo = new HashMap<>();
            nodeInfo.put("url", url);
            nodeInfo.put("uuid", dbUuid);
            for (AsListenerFunction listener : changeListeners.values()) {
                listener.trigger(nodeInfo);
            }
        }
    }

    public String getUrl() {
        return PrireRoApi.getNodeApiEventUrl(getApp().getActiveEvent());
    }

    public String getDbUrl() {
        return PrireRoApi.getNodeDatabaseUrl(getApp().getActiveEvent());
    }

    public String getUuid() {
        PrireRoEvent activeEvent = getApp().getActiveEvent();
        return activeEvent != null ? activeEvent.getNodeDbUuid() : null;
    }

    /**
     * A request to the node's event API: a path (GET) or a map with path, method, headers, query and
     * body. The callback gets (error, {statusCode, headers, body}).
     */
    public void request(final Object /* Map or String */ requestParameters, @NonNull final AsFunction callBackFunction) {
        Supplier<Object[]> requester = () -> {
            Map<String, Object> error = null;
            Map<String, Object> resp = null;
            // A map argument is copied into a new HashMap, so the headers put below do not alter
            // the caller's map. Any other argument is taken as the path of a GET.
            Map params = requestParameters instanceof Map ? new HashMap((Map) requestParameters) : null;
            String path = params != null ? CouchTyper.toString(params.get("path")) : CouchTyper.toString(requestParameters);
            try {
                // When the active event has no node url, verifyNotNull throws. The catch below
                // turns that into a message error, so the callback still runs.
                String url = UrlUtils.removeTrailingSlash(Verify.verifyNotNull(getUrl(), "No node for the active event"))
                        + "/" + UrlUtils.removeLeadingSlash(path);
                if (params != null) {
                    params.put("headers", withAuthHeaders(CouchTyper.toNullableMap(params.get("headers"))));
                } else {
                    // Without a map, the request is a plain GET that carries only the auth
                    // headers.
                    params = new HashMap();
                    params.put("method", "GET");
                    params.put("headers", withAuthHeaders(null));
                }
                resp = AsContext.asHttpRequest(url, params);
                int statusCode = CouchTyper.toInt(resp.get("statusCode"), 0);
                // A status of 400 or more is reported as an error, and the response is still
                // passed along. With 0 as the fallback given to toInt, a missing status does not
                // count as an error.
                if (statusCode >= 400) {
                    error = Collections.singletonMap("statusCode", String.valueOf(statusCode));
                }
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Node request failed: " + requestParameters, e);
                // resp stays null here unless the exception came after asHttpRequest returned. The
                // callback can therefore get a message error with a null response.
                error = Collections.singletonMap("message", e.getMessage());
            }
            return toArray(error, resp);
        };
        executeAppScriptsWorkers(requester, callBackFunction);
    }

    private Map<String, String> withAuthHeaders(Map<String, String> headers) {
        Map<String, String> allHeaders = new HashMap<>();
        PrireRoEvent activeEvent = getApp().getActiveEvent();
        if (activeEvent != null) {
            allHeaders.putAll(NetworkHelper.getServerAuthHeaders(activeEvent));
        }
        // Caller headers are put after the auth headers, so a caller value for the same name
        // replaces the auth value.
        if (headers != null) {
            allHeaders.putAll(headers);
        }
        return allHeaders;
    }

    public String addEventListener(String event, @NonNull AsFunction function) {
        // Only "change" is accepted; any other name makes verify throw.
        Verify.verify("change".equals(event), "Unsupported event: " + event);
        AsListenerFunction listener = toListenerFunction(function);
        // Keyed by the listener's own id, which is returned so the script can pass it to
        // removeEventListener.
        changeListeners.put(listener.getId(), listener);
        return listener.getId();
    }

    public void removeEventListener(String listenerId) {
        if (listenerId != null) {
            // A null id is skipped because ConcurrentHashMap rejects null keys.
            changeListeners.remove(listenerId);
        }
    }

    public void removeAllEventListeners() {
        // Clears the static map, which drops the listeners added through every AsNode instance.
        changeListeners.clear();
    }
}
