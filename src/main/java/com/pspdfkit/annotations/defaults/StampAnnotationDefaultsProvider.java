/*
 * Supplies the defaults for creating stamp annotations: the annotation note is the only supported
 * property, defaults are not forced, and the picker list is built from predefined stamp types
 * using the stored context. The size constants describe a 210 by 70 PDF-unit stamp, so the aspect
 * ratio constant is 70 / 210 = 1/3, height over width. Each call to getStampsForPicker builds a
 * new list, so nothing is cached between calls.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A default properties provider for stamp annotation creation.
 */
public class StampAnnotationDefaultsProvider implements AnnotationDefaultsStampProvider {

    /** Default stamp annotation height in PDF coordinates. */
    public static final float DEFAULT_STAMP_ANNOTATION_PDF_HEIGHT = 70.f;
    /** Default stamp annotation width in PDF coordinates. */
    public static final float DEFAULT_STAMP_ANNOTATION_PDF_WIDTH = 210.f;
    /** Default stamp annotation aspect ratio. */
    public static final float DEFAULT_STAMP_ANNOTATION_ASPECT_RATIO = DEFAULT_STAMP_ANNOTATION_PDF_HEIGHT / DEFAULT_STAMP_ANNOTATION_PDF_WIDTH;

    /**
     * The context is kept for the provider's lifetime because every picker item is built from it
     * again on each getStampsForPicker call.
     */
    @NonNull private final Context context;

    /**
     * Create a new annotation defaults provider.
     * @param context The context to use.
     */
    public StampAnnotationDefaultsProvider(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Only the note appears in the set; colour, thickness, alpha and fill are not listed for
        // stamps.
        return EnumSet.of(AnnotationProperty.ANNOTATION_NOTE);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @NonNull
    @Override
    public List<StampPickerItem> getStampsForPicker() {
        // A new ArrayList is created on every call, so a caller that edits the returned list does
        // not change what later calls return; items keep the order in which they are added.
        final List<StampPickerItem> items = new ArrayList<>();

        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.APPROVED).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.NOT_APPROVED).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.DRAFT).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.FINAL).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.COMPLETED).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.CONFIDENTIAL).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.FOR_PUBLIC_RELEASE).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.NOT_FOR_PUBLIC_RELEASE).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.FOR_COMMENT).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.VOID).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.PRELIMINARY_RESULTS).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.INFORMATION_ONLY).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.ACCEPTED).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.REJECTED).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.INITIAL_HERE).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.SIGN_HERE).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.WITNESS).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.CUSTOM).build());

        // These two entries reuse types already in the list, REVISED being new only in its dated
        // form and REJECTED appearing a second time, and each passes true for both date-time
        // subtext flags.
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.REVISED).withDateTimeSubtext(true, true).build());
        items.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.REJECTED).withDateTimeSubtext(true, true).build());

        // The list holds 20 items: 18 plain predefined stamps followed by the 2 with date-time
        // subtext.
        return items;
    }
}
