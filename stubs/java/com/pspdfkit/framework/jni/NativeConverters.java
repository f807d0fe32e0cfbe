// Stand-in for the PDF engine's type converters (not served): called members only.
// Both sides' enums carry the same constant names, so each conversion goes by name.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.forms.FormType;
import com.pspdfkit.signatures.EncryptionAlgorithm;
import com.pspdfkit.signatures.HashAlgorithm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

public final class NativeConverters {

    private NativeConverters() {
    }

    @Nullable
    private static <E extends Enum<E>> E byName(@Nullable Enum<?> value, @NonNull Class<E> type) {
        if (value == null) return null;
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(value.name())) return constant;
        }
        return null;
    }

    @NonNull
    public static NativeAnnotationType annotationTypeToNativeAnnotationType(@NonNull AnnotationType type) {
        return byName(type, NativeAnnotationType.class);
    }

    @NonNull
    public static ArrayList<NativeAnnotationType> annotationTypesToNativeAnnotationTypes(@NonNull Collection<AnnotationType> types) {
        ArrayList<NativeAnnotationType> result = new ArrayList<>(types.size());
        for (AnnotationType type : types) result.add(annotationTypeToNativeAnnotationType(type));
        return result;
    }

    public static NativeEncryptionAlgorithm encryptionAlgorithmToNativeEncryptionAlgorithm(@NonNull EncryptionAlgorithm algorithm) {
        return byName(algorithm, NativeEncryptionAlgorithm.class);
    }

    @Nullable
    public static HashAlgorithm nativeHashAlgorithmToPlatformEnum(@NonNull NativeHashAlgorithm algorithm) {
        return byName(algorithm, HashAlgorithm.class);
    }

    @NonNull
    public static NativeFormType formTypeToNativeFormType(@NonNull FormType type) {
        NativeFormType nativeType = byName(type, NativeFormType.class);
        return nativeType != null ? nativeType : NativeFormType.UNKNOWN;
    }

    @NonNull
    public static NativePdfBox pdfBoxToNativePdfBox(@NonNull PdfBox box) {
        return byName(box, NativePdfBox.class);
    }

    @NonNull
    public static EnumSet<NativeDocumentPermissions> permissionsToNativePermissions(@NonNull EnumSet<DocumentPermissions> permissions) {
        EnumSet<NativeDocumentPermissions> result = EnumSet.noneOf(NativeDocumentPermissions.class);
        for (DocumentPermissions permission : permissions) {
            NativeDocumentPermissions nativePermission = byName(permission, NativeDocumentPermissions.class);
            if (nativePermission != null) result.add(nativePermission);
        }
        return result;
    }

    @NonNull
    public static EnumSet<AppearanceStreamGenerator.AppearanceStreamGenerationOptions> nativeApStreamGenerationOptionsToApStreamGenerationOptions(
            @NonNull EnumSet<NativeAPStreamGenerationOptions> options) {
        EnumSet<AppearanceStreamGenerator.AppearanceStreamGenerationOptions> result =
                EnumSet.noneOf(AppearanceStreamGenerator.AppearanceStreamGenerationOptions.class);
        for (NativeAPStreamGenerationOptions option : options) {
            AppearanceStreamGenerator.AppearanceStreamGenerationOptions converted =
                    byName(option, AppearanceStreamGenerator.AppearanceStreamGenerationOptions.class);
            if (converted != null) result.add(converted);
        }
        return result;
    }
}
