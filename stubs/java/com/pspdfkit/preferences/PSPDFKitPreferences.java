// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** The viewer's stored user settings, such as the name written into new annotations. */
public final class PSPDFKitPreferences {
    static final String PREFERENCES_NAME = "PSPDFKit";
    static final String KEY_ANNOTATION_CREATOR = "annotation_creator";

    private final SharedPreferences preferences;

    private PSPDFKitPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @NonNull
    public static PSPDFKitPreferences get(@NonNull Context context) {
        return new PSPDFKitPreferences(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    public boolean isAnnotationCreatorSet() {
        return preferences.contains(KEY_ANNOTATION_CREATOR);
    }

    @Nullable
    public String getAnnotationCreator(@Nullable String defaultValue) {
        return preferences.getString(KEY_ANNOTATION_CREATOR, defaultValue);
    }

    public void setAnnotationCreator(@Nullable String creator) {
        preferences.edit().putString(KEY_ANNOTATION_CREATOR, creator).apply();
    }
}
