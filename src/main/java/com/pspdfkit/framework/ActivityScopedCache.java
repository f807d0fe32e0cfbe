package com.pspdfkit.framework;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/** Auxiliary class which allows us to specify a cache object with activity scope. */
public final class ActivityScopedCache {

    /**
     * Weak keys let a destroyed activity's entry be dropped. The values are weak too, so cached
     * objects can be collected at any time. Callers must handle a null get().
     */
    public WeakHashMap<Activity, Map<Class, WeakReference<Object>>> activityCaches = new WeakHashMap<>(2);
}
