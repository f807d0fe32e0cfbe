package com.prirero.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds what a view's context stands for.
 */
public final class ContextHelper {

    private ContextHelper() {
    }

    /**
     * The activity behind the context, unwrapping ContextWrappers; null when there is none.
     */
    public static Activity searchForActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // A context that wraps nothing further ends the search with no activity.
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            // A wrapper whose base is itself would loop forever; it is treated as having no
            // activity.
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }
}
