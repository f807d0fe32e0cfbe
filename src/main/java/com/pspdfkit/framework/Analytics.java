/*
 * Keeps process-wide framework state in static fields and hands it out through static accessors.
 * That state covers a native page cache built on first use, the feature cache that answers every
 * licence question, the application policy, the localization listener, pools, schedulers and the
 * application context. Many accessor names return one shared instance, so code reaching
 * licenseGates, schedulers or appContext by different names sees the same object. getPageCache,
 * getActionHistory and getLoaderRegistry build their objects on first call under the class lock.
 * resetState tears down or replaces part of this state so later calls rebuild it, and
 * checkInitialized fails until setAppContext has run.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.pspdfkit.analytics.AnalyticsClient;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.PSPDFKitNotInitializedException;
import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.configuration.policy.DefaultApplicationPolicy;
import com.pspdfkit.framework.jni.NativePageCache;
import com.pspdfkit.listeners.DefaultLocalizationListener;
import com.pspdfkit.listeners.LocalizationListener;

import java.util.concurrent.Executor;

import io.reactivex.Completable;
import io.reactivex.Scheduler;

/**
 * Holds global framework state: the page cache, the application policy, the localization listener,
 * the application context and several shared helpers, some of them created lazily.
 */
public final class Analytics {

    /**
     * Built by getPageCache on demand and set back to null by resetState, so a direct read of this
     * field can see null where getPageCache would not.
     */
    @Nullable static RenderingEngine pageCache;

    @NonNull static ThreadUtils annotationStore = new ThreadUtils();
    /**
     * Answers every LicenseGates query and the note editor's permission checks; resetState calls
     * invalidateCache on this instance instead of replacing it.
     */
    @NonNull static FeatureSupportCache reviewStore = new FeatureSupportCache();
    /**
     * Returned by both getRegistry and getAnalyticsTracker, so both names reach this one instance;
     * resetState keeps it.
     */
    @NonNull static ActivityScopedCache analyticsTracker = new ActivityScopedCache();
    /**
     * Replaced with a new instance by resetState, so hold it only through getTextSettings if
     * resets happen.
     */
    @NonNull static ObjectPoolHelper textSettings = new ObjectPoolHelper();

    /**
     * Not touched by resetState, so the same generator serves across resets.
     */
    @NonNull static IdGenerator formStore = new UuidGenerator();

    /**
     * BitmapPool reads this field on every call rather than keeping a reference, so after
     * resetState swaps in a new instance, existing BitmapPool wrappers use the new one.
     */
    @NonNull static AnnotationPreferences preferences = new AnnotationPreferences();
    /**
     * resetState keeps this instance and only removes the analytics clients registered on it.
     */
    @NonNull static AnnotationSync annotationSync = new AnnotationSync();
    @NonNull static LocalizationListener localizationListener = new DefaultLocalizationListener();

    @NonNull static ApplicationPolicy applicationPolicy = new DefaultApplicationPolicy();

    /**
     * Holds the application context, because setAppContext unwraps whatever context it is given;
     * null until then and again after resetState, which is what makes checkInitialized throw.
     */
    @SuppressLint("StaticFieldLeak")
    @Nullable static Context appContext;

    /**
     * Created lazily by getActionHistory and dropped by resetState, so the next call after a reset
     * starts with a new clipboard.
     */
    @Nullable static AnnotationClipboard actionHistory;

    /**
     * Created lazily by getLoaderRegistry and dropped by resetState.
     */
    @Nullable static LoaderRegistry loaderRegistry;

    @NonNull static final LicenseGates licenseGates = new LicenseGates();
    /**
     * One provider shared by getThreadPool, the Schedulers wrapper and the executor below.
     */
    @NonNull static final SchedulerProvider schedulers = new SchedulerProvider("pspdfkit-background");
    /**
     * Adapts the priority-5 scheduler to the Executor interface: each command is scheduled
     * directly, and the Disposable that scheduleDirect returns is dropped, so callers of execute
     * get no handle to cancel it.
     */
    @NonNull static final Executor executor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            schedulers.getScheduler(5).scheduleDirect(command);
        }
    };

    /**
     * The licence gates that callers reach under several names. Every answer comes from the
     * feature cache, which asks the native licence: one source, so one refusal covers them all.
     */
    public static final class LicenseGates {
        LicenseGates() {
        }

        public boolean isAnnotationEditingEnabled(@NonNull PdfConfiguration configuration) {
            return reviewStore.isAnnotationEditingAllowed(configuration);
        }

        public boolean canEditAnnotations() {
            return reviewStore.supportsAnnotationEditing();
        }

        public boolean hasDocumentEditorFeature() {
            return reviewStore.supportsDocumentEditing();
        }

        /**
         * Answers the same supportsAcroForms check as isFormHighlightingEnabled.
         */
        public boolean isSigningEnabled() {
            return reviewStore.supportsAcroForms();
        }

        public boolean isDigitalSignatureEnabled() {
            return reviewStore.supportsDigitalSignatures();
        }

        public boolean isFormHighlightingEnabled() {
            return reviewStore.supportsAcroForms();
        }

        /**
         * Same canEditForms answer as isHighlightEnabled for the same configuration and document.
         */
        public boolean shouldHighlightFormFields(@NonNull PdfConfiguration configuration, @NonNull PdfDocument document) {
            return reviewStore.canEditForms(configuration, document);
        }

        public boolean isHighlightEnabled(@NonNull PdfConfiguration configuration, @NonNull PdfDocument document) {
            return reviewStore.canEditForms(configuration, document);
        }

        /** Starts an analytics event. */
        @NonNull
        public AnalyticsEvent event(@NonNull String name) {
            return new AnalyticsEvent(name);
        }

        @NonNull
        public AnalyticsEvent createEvent(@NonNull String name) {
            return new AnalyticsEvent(name);
        }

        /** There is no render cache of pages here, so a refresh has nothing to drop. */
        @NonNull
        public Completable refreshPage(@NonNull PdfDocument document, int pageIndex) {
            return Completable.complete();
        }

        /**
         * Completes at once, like refreshPage.
         */
        @NonNull
        public Completable flush(@NonNull PdfDocument document) {
            return Completable.complete();
        }
    }

    /** An analytics event under construction; sending hands it to no one, as no client receives events here. */
    public static final class AnalyticsEvent {
        @NonNull String name;
        /**
         * Collects the event's values; putString replaces an earlier value under the same key.
         */
        @NonNull final Bundle data = new Bundle();

        AnalyticsEvent(@NonNull String name) {
            this.name = name;
        }

        @NonNull
        public AnalyticsEvent setName(@NonNull String name) {
            this.name = name;
            return this;
        }

        @NonNull
        public AnalyticsEvent addString(@NonNull String key, @Nullable String value) {
            data.putString(key, value);
            return this;
        }

        @NonNull
        public AnalyticsEvent addAnnotationData(@NonNull Annotation annotation) {
            // Stores String.valueOf of the type under annotation_type, so a null type would be
            // stored as the text null rather than failing.
            data.putString("annotation_type", String.valueOf(annotation.getType()));
            return this;
        }

        public void send() {
        }
    }

    /** The bitmap pool under the name the page views use. */
    public static final class BitmapPool {
        BitmapPool() {
        }

        @NonNull
        public Bitmap getBitmap(int width, int height) {
            // Delegates to whatever preferences holds at call time.
            return preferences.acquireBitmap(width, height);
        }

        public void recycleBitmap(@Nullable Bitmap bitmap) {
            preferences.releaseBitmap(bitmap);
        }
    }

    /** Background schedulers by priority. */
    public static final class Schedulers {
        Schedulers() {
        }

        /**
         * Both methods return the scheduler that the shared provider gives for the priority.
         */
        @NonNull
        public Scheduler scheduler(int priority) {
            return schedulers.getScheduler(priority);
        }

        @NonNull
        public Scheduler getPriorityScheduler(int priority) {
            return schedulers.getScheduler(priority);
        }
    }

    /**
     * Each of the eight accessors from here through getAnalyticsClient returns the same final
     * LicenseGates instance.
     */
    @NonNull
    public static LicenseGates getInstance() {
        return licenseGates;
    }

    @NonNull
    public static LicenseGates get() {
        return licenseGates;
    }

    @NonNull
    public static LicenseGates getDefault() {
        return licenseGates;
    }

    @NonNull
    public static LicenseGates getLicense() {
        return licenseGates;
    }

    @NonNull
    public static LicenseGates getLicenseFeatures() {
        return licenseGates;
    }

    @NonNull
    public static LicenseGates getFormFeatures() {
        return licenseGates;
    }

    @NonNull
    public static LicenseGates client() {
        return licenseGates;
    }

    @NonNull
    public static LicenseGates getAnalyticsClient() {
        return licenseGates;
    }

    /**
     * Starts with an empty name; setName can set it afterwards.
     */
    @NonNull
    public static AnalyticsEvent builder() {
        return new AnalyticsEvent("");
    }

    public static void flush() {
    }

    /**
     * Same object as getPageCache, so the first call here also creates the native cache.
     */
    @NonNull
    public static RenderingEngine getRenderingEngine() {
        return getPageCache();
    }

    /**
     * A new wrapper on each call; it holds no state of its own, so any wrapper acts the same.
     */
    @NonNull
    public static BitmapPool getBitmapPool() {
        return new BitmapPool();
    }

    @NonNull
    public static Schedulers getSchedulers() {
        return new Schedulers();
    }

    @NonNull
    public static SchedulerProvider getThreadPool() {
        return schedulers;
    }

    @NonNull
    public static Executor getExecutor() {
        return executor;
    }

    @NonNull
    public static ActivityScopedCache getRegistry() {
        return analyticsTracker;
    }

    @Nullable
    public static Context getContext() {
        return appContext;
    }

    @Nullable
    public static Context getApplicationContext() {
        return appContext;
    }

    /** Throws until the framework has its application context. */
    public static void checkInitialized() {
        if (appContext == null) {
            throw new PSPDFKitNotInitializedException("The viewer has not been set up with a context yet.");
        }
    }

    /**
     * Same check as checkInitialized under another name.
     */
    public static void ensureInitialized() {
        checkInitialized();
    }

    /**
     * Synchronized so that two threads racing on the first call create one native cache, not two;
     * the size passed is 15 * 1024 * 1024 = 15728640.
     */
    @NonNull
    public static synchronized RenderingEngine getPageCache() {
        if (pageCache == null) {
            pageCache = new RenderingEngine(NativePageCache.create(15 * 1024 * 1024));
        }

        return pageCache;
    }

    /**
     * Returns the default policy until setApplicationPolicy replaces it, and the default again
     * after resetState.
     */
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

    /**
     * resetState leaves this listener as last set.
     */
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

    /**
     * Stores context.getApplicationContext() instead of the given context, so passing an Activity
     * does not keep that Activity alive in this static field.
     */
    public static void setAppContext(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    @Nullable
    public static Context getAppContext() {
        return appContext;
    }

    /** Clears cached, global runtime state. Making this state fresh again. */
    public static synchronized void resetState() {
        // Detaches each analytics client registered on annotationSync by calling
        // removeAnalyticsClient once per key.
        AnnotationSync sync = annotationSync;
        for (AnalyticsClient client : sync.analyticsClients.keySet()) {
            sync.removeAnalyticsClient(client);
        }
        reviewStore.invalidateCache();
        // Clears the native cache before dropping the reference, so a caller still holding the old
        // RenderingEngine sees it emptied; the next getPageCache call builds a new one.
        if (pageCache != null) {
            pageCache.nativePageCache.clear();
            pageCache = null;
        }

        // annotationSync, localizationListener, formStore, annotationStore, analyticsTracker,
        // reviewStore and the final fields keep their instances; only the fields assigned here are
        // replaced or nulled.
        preferences = new AnnotationPreferences();
        applicationPolicy = new DefaultApplicationPolicy();
        textSettings = new ObjectPoolHelper();
        // From here on, checkInitialized throws until setAppContext runs again.
        appContext = null;
        actionHistory = null;
        loaderRegistry = null;
    }
}
