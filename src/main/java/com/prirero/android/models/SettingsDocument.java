/*
 * Wraps a raw settings map. Jackson fills the typed analytics and event lock settings from it, and
 * the map itself, minus its document keys, stays available through asMap.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;

public class SettingsDocument extends PrireRoDocument {

    private static final long serialVersionUID = 3210161986732232644L;

    @JsonProperty("analytics")
    private AnalyticsSetting analyticsSetting;

    @JsonProperty("event_lock")
    private Map<String, Object> eventLockSetting;

    @JsonIgnore
    private Map settingsMap;

    private SettingsDocument() {
        // Default PrireRoDocument creator
    }

    /**
     * Converts before stripping, so the conversion still sees _id, fp_owner and _rev. The removal
     * then edits the caller's own map, which is kept as it is rather than copied.
     */
    public static SettingsDocument newInstance(Map settingsMap) {
        ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
        SettingsDocument settingsDocument = objectMapper.convertValue(settingsMap, SettingsDocument.class);
        removeDocData(settingsMap);
        settingsDocument.setSettingsMap(settingsMap);
        return settingsDocument;
    }

    private static void removeDocData(Map rawMap) {
        rawMap.remove("_id");
        rawMap.remove("fp_owner");
        rawMap.remove("_rev");
    }

    /**
     * Has no map, so asMap returns null and the event lock setting is null.
     */
    public static SettingsDocument emptySettings() {
        return new SettingsDocument();
    }

    public AnalyticsSetting getAnalyticsSetting() {
        // Never returns null: a missing analytics entry yields a new NullStateAnalyticsSetting on
        // each call.
        return (analyticsSetting != null) ? analyticsSetting : new AnalyticsSetting.NullStateAnalyticsSetting();
    }

    public Map<String, Object> getEventLockSetting() {
        return eventLockSetting;
    }

    public Map asMap() {
        return settingsMap;
    }

    private void setSettingsMap(Map settingsMap){
        this.settingsMap = settingsMap;
    }

}
