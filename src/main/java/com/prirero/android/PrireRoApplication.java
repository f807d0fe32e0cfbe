package com.prirero.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;

import com.couchbase.lite.Manager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.db.PrireRoDbCorruptionHandler;
import com.prirero.android.fragments.SpotManNavFragment;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.prirero.android.metadata.PreferenceKeys;
import com.prirero.android.reporting.CrashReportingExceptionHandler;
import com.prirero.android.reporting.reporter.SentryAndroidReporter;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;
import com.prirero.android.utils.AndroidUDID;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoAndroidLogger;
import com.prirero.android.utils.PrireRoLog;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The process: holds the active event, the device server, the HTTP client and the values that the
 * whole app reads through {@link #getInstance()}.
 */
public class PrireRoApplication extends Application {

    private static final String TAG = PrireRoApplication.class.getSimpleName();

    /**
     * Crash reports go nowhere unless a DSN is configured; "noop" keeps the reporters working
     * without a connection. The system property {@link #REPORTING_DSN_PROPERTY} sets the DSN.
     */
    private static final String NO_REPORTING_DSN = "noop://user:password@localhost:0/0";
    public static final String REPORTING_DSN_PROPERTY = "sentry.dsn";
    private static final String BUNDLED_TR_ASSET = "i18n.json";
    private static final int DUAL_COLUMN_HOME_MIN_WIDTH_DP = 720;

    private static PrireRoApplication instance;

    /*
     * The state is kept per process, not per instance: classes that copied an earlier instance into
     * their static fields (as under a test runner that creates one Application per test) see the
     * same values.
     */
    private static volatile PrireRoEvent activeEvent;
    private static Manager couchbaseManager;
    private static PrireRoServer deviceServer;
    private static PrireRoServer remoteServer;
    private static OkHttpClient httpClient;
    private static SentryAndroidReporter androidReporter;
    private static SentryAppScriptsReporter appScriptsReporter;
    private static Map<String, Object> bundledTrDocument;
    private static Map<String, Map<String, Object>> allNavs = new ConcurrentHashMap<>();
    private static String lastNavFragmentUri;
    private static String lastRestoredNavFragmentUri;
    private static SpotManNavFragment spotManNavFragment;
    private static Activity currentActivity;
    private static int startedActivities;
    private static boolean dualPanes;
    private static String gcmRegistrationToken;

    public PrireRoApplication() {
        // Many classes copy the instance into static fields when they load, so it is set before
        // anything else can run.
        instance = this;
    }

    public static PrireRoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        if (androidReporter == null) {
            String dsn = System.getProperty(REPORTING_DSN_PROPERTY, NO_REPORTING_DSN);
            androidReporter = new SentryAndroidReporter(dsn);
            appScriptsReporter = new SentryAppScriptsReporter(dsn);
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportingExceptionHandler());
        }

        registerActivityLifecycleCallbacks(new CurrentActivityTracker());
        PrireRoLog.setUpLogsPreferences();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean(PreferenceKeys.DS_OVERRIDE_ENABLED, false)) {
            DirectoryService.setCustomDsUrl(prefs.getString(PreferenceKeys.LAST_DS_OVERRIDE_URL, ""));
        }

        if (couchbaseManager == null) {
            newHttpClient();
            Manager.setLogger(new PrireRoAndroidLogger());
            couchbaseManager = new Manager();
            couchbaseManager.setDbCorruptionHandler(new PrireRoDbCorruptionHandler());
            deviceServer = createDeviceServer(couchbaseManager);
        }

        updateUniversalImageLoaderConfig();
        AppLockManager.getInstance().init();
    }

    private static PrireRoServer createDeviceServer(Manager manager) {
        // The device store answers at the manager's address; the server is local, so it carries
        // no auth headers.
        try {
            URL storeUrl = new URL(manager.getStoreUrl());
            return new PrireRoServer(storeUrl.getProtocol(), storeUrl.getHost(), storeUrl.getPort(),
                    Collections.<String, String>emptyMap());
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Invalid device store address: " + manager.getStoreUrl(), e);
        }
    }

    //region Event and servers

    public PrireRoEvent getActiveEvent() {
        return activeEvent;
    }

    public void setActiveEvent(PrireRoEvent activeEvent) {
        PrireRoApplication.activeEvent = activeEvent;
    }

    public PrireRoServer getDeviceServer() {
        return deviceServer;
    }

    public void setRemoteServer(PrireRoServer remoteServer) {
        PrireRoApplication.remoteServer = remoteServer;
    }

    public Manager getCouchbaseManager() {
        return couchbaseManager;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Replaces the shared client, dropping pooled connections bound to an old address.
     */
    public void newHttpClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public String getUserAgent() {
        return getAppBranding() + "/" + BuildConfig.SEM_VERSION
                + " (" + BuildConfig.OS + " " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public void startHttpServer(boolean enabled) {
        // The device store always listens at its own address; the switch only records the choice.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(PreferenceKeys.CBL_HTTP_SERVER, enabled)
                .apply();
    }

    public int getHttpServerListenerPort() {
        return deviceServer.getPort();
    }

    //endregion

    //region Images

    public DisplayImageOptions.Builder getImageOptionBuilder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true);
    }

    public void updateUniversalImageLoaderConfig() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(getImageOptionBuilder().build())
                    .build());
        }
    }

    //endregion

    //region Build values

    public String getAppBranding() {
        return BuildConfig.BRANDING_CODE;
    }

    public String getAppSchemeId() {
        return BuildConfig.BRANDING_CODE;
    }

    public String getAppActivationScheme() {
        return BuildConfig.BRANDING_CODE;
    }

    public String getAppBuildDate() {
        return BuildConfig.BUILD_ISO8610_DATE_TIME;
    }

    public String getAppCommit() {
        return BuildConfig.LAST_BRANCH_COMMIT;
    }

    public String getAppBranch() {
        return BuildConfig.BRANCH;
    }

    /**
     * The capabilities that this build handles, each with the app's version, as the node expects
     * them next to its own event manifest.
     */
    public Map<String, Object> getAppManifest() {
        Map<String, Object> manifest = new LinkedHashMap<>();
        String[] capabilities = {"activation-flow", "appscripts", "context-activatedperson_extensions",
                "context-fpvault", "context-settings", "event-access-validation", "event-lock", "pax-photo",
                "timezone-configuration", "home-blocks", "ibeacons", "online-only-native-apps",
                "instant-activation"};
        for (String capability : capabilities) {
            manifest.put(capability, Collections.singletonMap("version", BuildConfig.SEM_VERSION));
        }
        return manifest;
    }

    /**
     * Translations shipped in the assets, used while no event is open; empty when none ship.
     */
    public synchronized Map<String, Object> getBundledTrDocument() {
        if (bundledTrDocument == null) {
            try (InputStream in = getAssets().open(BUNDLED_TR_ASSET)) {
                bundledTrDocument = ObjectMapperFactory.getObjectMapper()
                        .readValue(in, new TypeReference<Map<String, Object>>() {});
            } catch (Exception e) {
                PrireRoLog.w(TAG, "No bundled translations: " + e.getMessage());
                bundledTrDocument = new HashMap<>();
            }
        }
        return bundledTrDocument;
    }

    //endregion

    //region Navigation

    public Map<String, Map<String, Object>> getAllNavs() {
        return allNavs;
    }

    public void setAllNavs(Map<String, Map<String, Object>> allNavs) {
        PrireRoApplication.allNavs = allNavs;
    }

    public String getLastNavFragmentUri() {
        return lastNavFragmentUri;
    }

    public void setLastNavFragmentUri(String lastNavFragmentUri) {
        PrireRoApplication.lastNavFragmentUri = lastNavFragmentUri;
    }

    public String getLastRestoredNavFragmentUri() {
        return lastRestoredNavFragmentUri;
    }

    public void setLastRestoredNavFragmentUri(String lastRestoredNavFragmentUri) {
        PrireRoApplication.lastRestoredNavFragmentUri = lastRestoredNavFragmentUri;
    }

    public void setSpotManNavFragment(SpotManNavFragment spotManNavFragment) {
        PrireRoApplication.spotManNavFragment = spotManNavFragment;
    }

    //endregion

    //region Screen

    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isDualPanes() {
        return dualPanes;
    }

    /**
     * Set by the activity from the layout it inflated.
     */
    void setDualPanes(boolean dualPanes) {
        PrireRoApplication.dualPanes = dualPanes;
    }

    public boolean isDualColumnHome() {
        return isTablet() && getResources().getConfiguration().screenWidthDp >= DUAL_COLUMN_HOME_MIN_WIDTH_DP;
    }

    public Map<String, Object> getScreenSizeInPt() {
        Configuration configuration = getResources().getConfiguration();
        Map<String, Object> size = new LinkedHashMap<>();
        size.put("width", configuration.screenWidthDp);
        size.put("height", configuration.screenHeightDp);
        return size;
    }

    /**
     * Width to height of the screen in lowest terms, as "9:16".
     */
    public String getScreenDimensions() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int gcd = gcd(width, height);
        return gcd == 0 ? "" : (width / gcd) + ":" + (height / gcd);
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    //endregion

    //region Activity and visibility

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Context getJsActivityContext() {
        return currentActivity;
    }

    public FragmentManager getJsFragmentManager() {
        return currentActivity instanceof FragmentActivity
                ? ((FragmentActivity) currentActivity).getSupportFragmentManager() : null;
    }

    public boolean isVisible() {
        return startedActivities > 0;
    }

    private class CurrentActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            currentActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }

    //endregion

    //region Device

    public String getDeviceUdid() {
        return AndroidUDID.getUdid();
    }

    private Intent getBatteryIntent() {
        return registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Charge in percent, -1 when unknown.
     */
    public int getBatteryLevel() {
        Intent battery = getBatteryIntent();
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    public int getBatteryPlugged() {
        Intent battery = getBatteryIntent();
        return battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    }

    public int getBatteryStatus() {
        Intent battery = getBatteryIntent();
        return battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    }

    public String getGcmRegistrationToken() {
        return gcmRegistrationToken;
    }

    public void setGcmRegistrationToken(String gcmRegistrationToken) {
        PrireRoApplication.gcmRegistrationToken = gcmRegistrationToken;
    }

    //endregion

    //region Reporting and diagnostics

    public SentryAndroidReporter getAndroidReporter() {
        return androidReporter;
    }

    public SentryAppScriptsReporter getAppScriptsReporter() {
        return appScriptsReporter;
    }

    public boolean isAccessDiagnosticScreen() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(PreferenceKeys.DIAGNOSTIC_SCREEN_UNLOCKED, false);
    }

    public void setAccessDiagnosticScreen(boolean accessDiagnosticScreen) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(PreferenceKeys.DIAGNOSTIC_SCREEN_UNLOCKED, accessDiagnosticScreen)
                .apply();
    }

    //endregion
}
