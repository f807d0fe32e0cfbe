/*
 * Reads the active event's settings map on every call instead of caching it. Nested maps are
 * wrapped as AsSubSettings adapters, so scripts can walk into them. Change listeners are not held
 * here; they are handed to the shared JsChangeTracker under the settings doc id.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;

import com.google.common.base.Verify;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.prirero.android.metadata.DocsId;

import java.util.HashMap;
import java.util.Map;

/**
 * event.settings: the active event's settings document (without _id, _rev and fp_owner), with
 * "change" listeners on that document.
 */
public class AsSettings extends JsAwareObject {

    private static final long serialVersionUID = 4431979437839512736L;

    private static JsChangeTracker jsDocChangeTracker = JsChangeTracker.getInstance();

    @SuppressWarnings("unchecked")
    public Map<String, Object> toObject() {
        PrireRoEvent activeEvent = getApp().getActiveEvent();
        // With no active event, or a null map from the settings document, an empty map is
        // returned. get then yields null for every key.
        Map<String, Object> settings = activeEvent != null ? activeEvent.getSettingsDocument().asMap() : null;
        return settings != null ? settings : new HashMap<>();
    }

    /**
     * A map value comes back as sub-settings, any other value as it is.
     */
    public Object get(Object prop) {
        // The prop is turned into a string first, so a numeric key from a script looks up its
        // string form.
        return toJsValue(this, toObject().get(CouchTyper.toString(prop)));
    }

    @SuppressWarnings("unchecked")
    static Object toJsValue(JsAwareObject owner, Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        return owner.getJsEngine().newJsAdapter(new AsSubSettings((Map<String, Object>) value));
    }

    public String addEventListener(String event, @NonNull AsFunction function) {
        Verify.verify("change".equals(event), "Unsupported event: " + event);
        return jsDocChangeTracker.addJsListener(DocsId.SETTINGS, function);
    }

    public void removeEventListener(String listenerId) {
        jsDocChangeTracker.removeJsListener(listenerId);
    }

    public void removeAllEventListeners() {
        // Removes the tracker's listeners for the settings doc id, not just those added through
        // this instance.
        jsDocChangeTracker.removeAllDocJsListeners(DocsId.SETTINGS);
    }
}
