/*
 * Intent that always carries the app reload category, for every constructor, so it matches filters
 * built by AppReloadFilter.
 */
package com.prirero.android.appreload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppReloadIntent extends Intent {
    public AppReloadIntent() {
        super();
        addCategory("app_reload_category");

    }

    /**
     * Copies the given intent, including its action and extras, then adds the category.
     */
    public AppReloadIntent(Intent o) {
        super(o);
        addCategory("app_reload_category");
    }

    public AppReloadIntent(String action) {
        super(action);
        addCategory("app_reload_category");
    }

    public AppReloadIntent(String action, Uri uri) {
        super(action, uri);
        addCategory("app_reload_category");
    }

    public AppReloadIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
        addCategory("app_reload_category");
    }

    public AppReloadIntent(String action, Uri uri, Context packageContext, Class<?> cls) {
        super(action, uri, packageContext, cls);
        addCategory("app_reload_category");
    }
}
