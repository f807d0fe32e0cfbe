package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.List;

/**
 * Provider for stamp annotation defaults - see {@link AnnotationDefaultsManager}.
 */
public interface AnnotationDefaultsStampProvider extends AnnotationDefaultsProvider {

    /**
     * @return The stamps available in the stamp picker.
     */
    @NonNull
    List<StampPickerItem> getStampsForPicker();
}
