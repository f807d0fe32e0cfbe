// Stand-in for the PDF SDK's appearance stream generator API (not served): called members only.
package com.pspdfkit.annotations.appearance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.providers.DataProvider;

import java.util.EnumSet;

public interface AppearanceStreamGenerator {

    enum AppearanceStreamGenerationOptions {
        STORE_APPEARANCE_STREAM, USE_FONT_SUBSETTING
    }

    @Nullable
    DataProvider getDataProviderForAnnotation(@NonNull Annotation annotation, @NonNull EnumSet<AppearanceStreamGenerationOptions> options);

    boolean shouldUseGeneratorForAnnotation(@NonNull Annotation annotation);
}
