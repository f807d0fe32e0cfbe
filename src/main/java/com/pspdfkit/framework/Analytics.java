package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.analytics.AnalyticsClient;
import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.configuration.policy.DefaultApplicationPolicy;
import com.pspdfkit.framework.jni.NativePageCache;
import com.pspdfkit.listeners.DefaultLocalizationListener;
import com.pspdfkit.listeners.LocalizationListener;

/**
 * Holds global framework state: the page cache, the application policy, the localization listener,
 * the application context and several shared helpers, some of them created lazily.
 */
public final class Analytics {

    /**
     * Stays null until the first getPageCache call, and again after resetState until the next
     * call.
     */
    @Nullable static RenderingEngine pageCache;

    @NonNull static ThreadUtils annotationStore = new ThreadUtils();
    @NonNull static FeatureSupportCache reviewStore = new FeatureSupportCache();
    @NonNull static ActivityScopedCache analyticsTracker = new ActivityScopedCache();
    @NonNull static ObjectPoolHelper textSettings = new ObjectPoolHelper();

    @NonNull static IdGenerator formStore = new UuidGenerator();

    @NonNull static AnnotationPreferences preferences = new AnnotationPreferences();
    @NonNull static AnnotationSync annotationSync = new AnnotationSync();
    @NonNull static LocalizationListener localizationListener = new DefaultLocalizationListener();

    @NonNull static ApplicationPolicy applicationPolicy = new DefaultApplicationPolicy();

    @SuppressLint("StaticFieldLeak")
    @Nullable static Context appContext;

    @Nullable static AnnotationClipboard actionHistory;

    @Nullable static LoaderRegistry loaderRegistry;

    /**
     * Synchronized so that concurrent first calls build only one RenderingEngine. resetState takes
     * the same lock, so it cannot interleave with creation.
     */
    @NonNull
    public static synchronized RenderingEngine getPageCache() {
        if (pageCache == null) {
            // 15 * 1024 * 1024 = 15,728,640 is the size handed to NativePageCache.create.
            pageCache = new RenderingEngine(NativePageCache.create(15 * 1024 * 1024));
        }

        return pageCache;
    }

    @Nullable
    public static ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public static void setApplicationPolicy(@NonNull ApplicationPolicy newApplicationPolicy) {
        applicationPolicy = newApplicationPolicy;
    }

    @NonNull
    public static ObjectPoolHelper getTextSettings() {
        return textSettings;
    }

    @NonNull
    public static ThreadUtils getAnnotationStore() {
        return annotationStore;
    }

    @NonNull
    public static FeatureSupportCache getReviewStore() {
        return reviewStore;
    }

    @NonNull
    public static AnnotationPreferences getPreferences() {
        return preferences;
    }

    @NonNull
    public static AnnotationSync getAnnotationSync() {
        return annotationSync;
    }

    @NonNull
    public static LocalizationListener getLocalizationListener() {
        return localizationListener;
    }

    public static void setLocalizationListener(@NonNull LocalizationListener newLocalizationListener) {
        localizationListener = newLocalizationListener;
    }

    @NonNull
    public static ActivityScopedCache getAnalyticsTracker() {
        return analyticsTracker;
    }

    @NonNull
    public static synchronized AnnotationClipboard getActionHistory() {
        if (actionHistory == null) {
            actionHistory = new AnnotationClipboard();
        }
        return actionHistory;
    }

    @NonNull
    public static synchronized LoaderRegistry getLoaderRegistry() {
        if (loaderRegistry == null) {
            loaderRegistry = new LoaderRegistry();
        }
        return loaderRegistry;
    }

    @NonNull
    public static IdGenerator getFormStore() {
        return formStore;
    }

    public static void setAppContext(@NonNull Context context) {
        // Storing the application context rather than the caller's keeps a short-lived context,
        // such as an activity, from being held by this static field.
        appContext = context.getApplicationContext();
    }

    @Nullable
    public static Context getAppContext() {
        return appContext;
    }

    /** Clears cached, global runtime state. Making this state fresh again. */
    public static synchronized void resetState() {
        // Unregisters every analytics client currently held by annotationSync.
        AnnotationSync sync = annotationSync;
        for (AnalyticsClient client : sync.analyticsClients.keySet()) {
            sync.removeAnalyticsClient(client);
        }
        reviewStore.invalidateCache();
        // The native cache is cleared before the reference is dropped, and the next getPageCache
        // call builds a fresh one.
        if (pageCache != null) {
            pageCache.nativePageCache.clear();
            pageCache = null;
        }

        // These get fresh defaults and the lazy helpers are set to null for their getters to
        // recreate. annotationStore, analyticsTracker, formStore and localizationListener keep
        // their current instances.
        preferences = new AnnotationPreferences();
        applicationPolicy = new DefaultApplicationPolicy();
        textSettings = new ObjectPoolHelper();
        // getAppContext returns null from here until setAppContext is called again.
        appContext = null;
        actionHistory = null;
        loaderRegistry = null;
    }
}
