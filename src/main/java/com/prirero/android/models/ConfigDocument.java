/*
 * A configuration document read from JSON that exposes feature settings and a few derived helpers.
 * Local notifications and on-demand replication arrive as FunctionalityConfig blocks, whose data
 * sources are turned into SourceLoaders under fixed names. The date settings map yields the event
 * time zone, and plain fields hold the owner, the requery interval, the home block and the web
 * socket flag.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.utils.ReloadTriggers;

import java.io.Serializable;
import java.util.Map;

import org.joda.time.DateTimeZone;

/**
 * Getter and setter detection is switched off, so only the annotated fields define JSON
 * properties, and getters such as getOwner add none.
 */
@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ConfigDocument extends PrireRoDocument {

    private static final long serialVersionUID = -3141141989781005546L;

    @JsonProperty("local_notifications")
    protected FunctionalityConfig mLocalNotifications;

    /**
     * Used when requery_ds_interval is absent from the JSON.
     */
    @JsonProperty("requery_ds_interval")
    protected int mRequeryDsInterval = 300;

    @JsonProperty("datesettings")
    protected Map<String, Object> mDateSettings;

    @JsonProperty("ondemand_replication")
    protected FunctionalityConfig mOnDemandReplicationData;

    @JsonProperty("fp_owner")
    protected String mOwner;

    @JsonProperty("diagnostic_screen_disabled")
    protected boolean mDiagnosticScreenDisabled;

    /**
     * Returns null when the date settings or their timezone entry are missing; an ID that Joda
     * does not recognise makes forID throw IllegalArgumentException.
     */
    @JsonIgnore
    public DateTimeZone getEventTimeZone() {
        DateTimeZone tz = null;
        if (mDateSettings != null) {
            String timeZoneid = (String) mDateSettings.get("timezone");
            if (timeZoneid != null) {
                tz = DateTimeZone.forID(timeZoneid);
            }
        }
        return tz;
    }

    /**
     * Reads mLocalNotifications without a null check, so it needs local_notifications in the
     * document, which isLocalNotificationsEnabled being true implies.
     */
    public ReloadTriggers getLocalNotificationsReloadTriggers() {
        return mLocalNotifications.getDataSource().getReloadTriggers();
    }

    @JsonProperty("home")
    private FunctionalityConfig homeConfig;

    @JsonProperty("web_socket_enabled")
    private boolean webSocketEnabled;

    public boolean isLocalNotificationsEnabled() {
        return mLocalNotifications != null && mLocalNotifications.getEnabled();
    }

    public SourceLoader getLocalNotificationsSourceLoader() {
        return SourceLoader.forDataSource(mLocalNotifications.getDataSource(), "localNotifications");
    }

    /**
     * The presence of the ondemand_replication block alone counts here; the block's own enabled
     * flag is not read.
     */
    public boolean isOnDemandReplicationEnabled() {
        return mOnDemandReplicationData != null;
    }

    /**
     * Has the same precondition: the block must be present, which isOnDemandReplicationEnabled
     * checks.
     */
    public SourceLoader getOnDemandReplicationSourceLoader() {
        return SourceLoader.forDataSource(mOnDemandReplicationData.getDataSource(), "onDemandReplication");
    }

    public String getOwner() {
        return mOwner;
    }

    public int getRequeryDsInterval() {
        return mRequeryDsInterval;
    }

    public FunctionalityConfig getHomeConfig() {
        return homeConfig;
    }

    public boolean isWebSocketEnabled() {
        return webSocketEnabled;
    }

    /**
     * Holds one feature's settings: a data source under ds and an enabled flag that stays false
     * when the JSON omits it.
     */
    public static class FunctionalityConfig implements Serializable {
        private static final long serialVersionUID = -6840134866081181123L;

        public DataSource getDataSource() {
            return mDataSource;
        }

        public boolean getEnabled() {
            return mEnabled;
        }

        @JsonProperty("ds")
        protected DataSource mDataSource;

        @JsonProperty("enabled")
        protected boolean mEnabled = false;
    }
}
