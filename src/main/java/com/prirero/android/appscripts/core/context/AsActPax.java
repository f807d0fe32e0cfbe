/*
 * Exposes the active person's properties to scripts and lets scripts listen for changes to that
 * person's document. Properties live in one static map shared by every instance, so the setters
 * affect all instances. Listeners go to the shared JsChangeTracker under the id that
 * DocsId.getPerson() returns at call time.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;

import com.google.common.base.Verify;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.prirero.android.metadata.DocsId;

import java.util.HashMap;
import java.util.Map;

public class AsActPax extends JsAwareObject {

    private static final long serialVersionUID = -4369321193544088110L;

    public static Map<String, Object> properties = new HashMap<>();
    private static JsChangeTracker jsDocChangeTracker = JsChangeTracker.getInstance();

    /**
     * Replaces the map reference rather than copying its entries, so later addProperty calls write
     * into the caller's map.
     */
    public static void setProperties(Map<String, Object> props) {
        AsActPax.properties = props;
    }

    public static void addProperty(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * Extension values live in a nested map under "_ext", which is created here when no map is
     * present. For example, adding ("a", 1) then gives {_ext: {a: 1}}.
     */
    public static void addActivatedPersonExtensionProperty(String key, Object value) {
        Map<String, Object> personExtensions = CouchTyper.toNullableMap(properties.get("_ext"));
        if (personExtensions == null) {
            personExtensions = new HashMap<>();
            properties.put("_ext", personExtensions);
        }
        personExtensions.put(key, value);
    }

    public Map<String, Object> toObject() {
        return properties;
    }

    public Object get(String prop) {
        return properties.get(prop);
    }

    /**
     * Only the "change" event is accepted. Any other event, or having no active person, fails with
     * VerifyException.
     */
    public String addEventListener(String event, @NonNull AsFunction function) {
        Verify.verify("change".equals(event), "Unsupported event: " + event);
        String personDocId = DocsId.getPerson();
        Verify.verifyNotNull(personDocId, "No Active Person for now");
        return jsDocChangeTracker.addJsListener(personDocId, function);
    }

    public void removeEventListener(String listenerId) {
        jsDocChangeTracker.removeJsListener(listenerId);
    }

    public void removeAllEventListeners() {
        String personDocId = DocsId.getPerson();
        Verify.verifyNotNull(personDocId, "No Active Person for now");
        jsDocChangeTracker.removeAllDocJsListeners(personDocId);
    }
}
