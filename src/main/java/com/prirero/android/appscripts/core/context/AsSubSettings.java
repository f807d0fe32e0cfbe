package com.prirero.android.appscripts.core.context;

import com.prirero.android.helpers.CouchTyper;

import java.util.Map;

/**
 * A nested section of the event's settings: a map value of the settings document, read the same
 * way as event.settings.
 */
public class AsSubSettings extends JsAwareObject {

    private static final long serialVersionUID = -1581260372817532209L;

    private final Map<String, Object> properties;

    public AsSubSettings(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Map<String, Object> toObject() {
        // The map held by this object, not a copy, so changes made through it show in these
        // sub-settings.
        return properties;
    }

    /**
     * A map value comes back as sub-settings, any other value as it is.
     */
    public Object get(Object prop) {
        // Script keys may be of any type; they are turned into strings first, since the settings
        // map is keyed by strings.
        return AsSettings.toJsValue(this, properties.get(CouchTyper.toString(prop)));
    }
}
