/*
 * Supplies appearance stream data to the native layer for annotations that a Java-side generator
 * accepts. The constructor sets this instance as delegate on every provider of the native
 * document, and the native side then calls shouldUseApstreamDocumentGenerator and generateAPStream
 * with a native annotation. Both methods map that native annotation back to a Java Annotation
 * through findAnnotation, then pick a generator with findAppearanceStreamGenerator. findAnnotation
 * reads the identifier map filled by registerAnnotation and otherwise scans the annotation's page.
 * The identifier map and the generator list are state shared across these calls.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LongSparseArray;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.framework.jni.NativeAPStreamDocumentGenerator;
import com.pspdfkit.framework.jni.NativeAPStreamGenerationOptions;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeDataProvider;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativeDocumentProvider;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

public final class AppearanceStreamDocumentGenerator extends NativeAPStreamDocumentGenerator {

    /**
     * Held weakly so this generator does not keep the document alive; once the document is
     * collected, lookups that need a page scan give null.
     */
    @NonNull
    private final WeakReference<DocumentReference> documentRef;
    @NonNull
    public final LongSparseArray<WeakReference<Annotation>> annotationsByIdentifier = new LongSparseArray<>();
    @NonNull
    final ListenerList<AppearanceStreamGenerator> appearanceStreamGenerators = new ListenerList<>();

    AppearanceStreamDocumentGenerator(@NonNull DocumentReference documentRef) {
        this.documentRef = new WeakReference<>(documentRef);

        // Register as delegate on all document providers.
        NativeDocument nativeDocument = documentRef.getNativeDocument();
        // Because the delegate is set on each provider, annotations from any provider of the
        // document are routed here.
        for (NativeDocumentProvider provider : nativeDocument.getDocumentProviders()) {
            provider.setAPStreamDocumentGenerator(this);
        }
    }

    public final void registerAnnotation(@NonNull Annotation annotation) {
        // Annotations without a native counterpart have no identifier and are not recorded.
        if (annotation.getInternal().getNativeAnnotation() != null) {
            // Locks the same monitor as the synchronized findAnnotation, so a put never
            // interleaves with a lookup on the non-thread-safe sparse array.
            synchronized (AppearanceStreamDocumentGenerator.this) {
                annotationsByIdentifier.put(annotation.getInternal().getNativeAnnotation().getIdentifier(), new WeakReference<>(annotation));
            }
        }
    }

    @Nullable
    @Override
    public final NativeDataProvider generateAPStream(@NonNull NativeAnnotation nativeAnnotation, @NonNull EnumSet<NativeAPStreamGenerationOptions> options) {
        DataProviderAdapter dataProviderAdapter = null;
        Annotation annotation = findAnnotation(nativeAnnotation);
        if (annotation != null) {
            // Options are converted from the native enum set to the public one before being handed
            // to the generator.
            EnumSet<AppearanceStreamGenerator.AppearanceStreamGenerationOptions> nativeOptions = NativeConverters.nativeApStreamGenerationOptionsToApStreamGenerationOptions(options);
            AppearanceStreamGenerator generator = findAppearanceStreamGenerator(annotation);
            DataProvider dataProvider = null;
            if (generator != null) {
                dataProvider = generator.getDataProviderForAnnotation(annotation, nativeOptions);
            }
            // Null is returned when no annotation matches, when no generator accepts it, or when
            // the generator yields no data; otherwise the Java data provider is wrapped for the
            // native side.
            if (dataProvider != null) {
                dataProviderAdapter = new DataProviderAdapter(dataProvider);
            }
        }
        return dataProviderAdapter;
    }

    @Override
    public final boolean shouldUseApstreamDocumentGenerator(@NonNull NativeAnnotation nativeAnnotation) {
        Annotation annotation = findAnnotation(nativeAnnotation);
        // True only when generateAPStream would find both the annotation and an accepting
        // generator, though that generator may still yield no data.
        return annotation != null && findAppearanceStreamGenerator(annotation) != null;
    }

    /**
     * Get the appearance stream generator for a specific annotation.
     * @param annotation The annotation to find the appearance stream generator for.
     * @return The found appearance stream generator. Returns null if there is none.
     */
    @Nullable
    private AppearanceStreamGenerator findAppearanceStreamGenerator(@NonNull Annotation annotation) {
        // For example, with two registered generators where only the second accepts the
        // annotation, the second is returned and the annotation's own generator is never asked.
        for (AppearanceStreamGenerator generator : appearanceStreamGenerators) {
            if (generator.shouldUseGeneratorForAnnotation(annotation)) {
                return generator;
            }
        }

        // Fall back to the custom stream generator of the annotation if there is one.
        AppearanceStreamGenerator generator = annotation.getAppearanceStreamGenerator();
        if (generator != null && generator.shouldUseGeneratorForAnnotation(annotation)) {
            return generator;
        }

        return null;
    }

    /**
     * Find the Annotation matching one provided by the native layer.
     * @param nativeAnnotation The native annotation to find the corresponding annotation for.
     * @return The matching annotation if there is one.
     */
    @Nullable
    private synchronized Annotation findAnnotation(@NonNull NativeAnnotation nativeAnnotation) {
        // A map hit whose weak reference was cleared behaves like a miss and falls through to the
        // page scan.
        WeakReference<Annotation> annotationReference = annotationsByIdentifier.get(nativeAnnotation.getIdentifier());
        Annotation result = annotationReference != null ? annotationReference.get() : null;
        // The page scan runs for unregistered annotations, since even without registered
        // generators the annotation's own generator may apply.
        if (result == null) {
            // Without a page index no scan is possible, so the result stays null.
            if (nativeAnnotation.getAbsolutePageIndex() != null) {
                DocumentReference document = documentRef.get();
                if (document == null) {
                    return null;
                }
                for (Annotation annotation : document.getDocument().getAnnotationProvider().getAnnotations(nativeAnnotation.getAbsolutePageIndex())) {
                    // Matches by comparing native identifiers and skips annotations without a
                    // native counterpart; a match found here is returned without being added to
                    // the map.
                    if (annotation.getInternal().getNativeAnnotation() != null && annotation.getInternal().getNativeAnnotation().getIdentifier() == nativeAnnotation.getIdentifier()) {
                        return annotation;
                    }
                }
            }
            result = null;
        }
        return result;
    }
}
