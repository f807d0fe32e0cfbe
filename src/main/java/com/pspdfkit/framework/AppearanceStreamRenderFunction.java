/*
 * Renders an annotation's appearance stream, supplied by a generator, into a caller-supplied
 * bitmap for use as an RxJava mapping function. The bitmap is cleared to fully transparent first.
 * The stream is fetched as a data provider and passed to the native renderer only when the
 * generator accepts the annotation; otherwise the cleared bitmap is returned unchanged.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.framework.jni.NativeAnnotationRenderer;

import io.reactivex.functions.Function;

import java.util.EnumSet;

/**
 * Renders the appearance stream of an annotation to a bitmap.
 */
public final class AppearanceStreamRenderFunction implements Function<Bitmap, Bitmap> {

    @NonNull final AppearanceStreamGenerator generator;
    @NonNull final Annotation annotation;
    @NonNull final AnnotationRenderConfiguration configuration;

    public AppearanceStreamRenderFunction(@NonNull AppearanceStreamGenerator generator,
                                          @NonNull Annotation annotation,
                                          @NonNull AnnotationRenderConfiguration configuration) {
        super();
        this.generator = generator;
        this.annotation = annotation;
        this.configuration = configuration;
    }

    @Override
    public final Bitmap apply(@NonNull Bitmap inputBitmap) throws Exception {
        // Clearing runs before the generator check, so an annotation the generator declines still
        // yields a transparent bitmap.
        inputBitmap.setHasAlpha(true);
        inputBitmap.eraseColor(Color.TRANSPARENT);
        if (generator.shouldUseGeneratorForAnnotation(annotation)) {
            DataProvider provider = generator.getDataProviderForAnnotation(annotation, EnumSet.noneOf(AppearanceStreamGenerator.AppearanceStreamGenerationOptions.class));
            if (provider == null) {
                throw new IllegalStateException("Can't generate data provider for AP stream");
            }

            // The provider is wrapped for native access and drawn with the annotation's bounding
            // box over the whole of inputBitmap, starting at 0,0.
            NativeAnnotationRenderer.drawRawAPStream(new DataProviderAdapter(provider),
                    0,
                    annotation.getBoundingBox(),
                    inputBitmap,
                    0, 0,
                    inputBitmap.getWidth(), inputBitmap.getHeight(),
                    NativeRenderConfigFactory.createNativeRenderingConfig(configuration));
        }
        return inputBitmap;
    }
}
