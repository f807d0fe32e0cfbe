// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.configuration;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.configuration.forms.SignaturePickerOrientation;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The viewer's settings, built with {@link Builder}; travels in fragment arguments. */
public class PdfConfiguration implements Parcelable {
    private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
    private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
    private PageLayoutMode layoutMode = PageLayoutMode.AUTO;
    private PageFitMode fitMode = PageFitMode.FIT_TO_WIDTH;
    private boolean restoreLastViewedPage = true;
    private boolean zoomOutBounce = true;
    private boolean annotationEditingEnabled = true;
    private boolean formEditingEnabled = true;
    private boolean invertColors;
    private boolean toGrayscale;
    private boolean videoPlaybackEnabled = true;
    private boolean playingMultipleMediaInstancesEnabled;
    private boolean sharingNoteEditorContentEnabled = true;
    /** The pages' paper, as the page views and thumbnails render it. */
    private int backgroundColor = Color.WHITE;
    private float minZoomScale = 1f;
    private float maxZoomScale = 10f;
    @Nullable private Integer fixedLowResRenderPixelCount;
    private float resizeGuideSnapAllowance = 8f;
    private ArrayList<Integer> guideLineIntervals = new ArrayList<>(Arrays.asList(8));
    private AnnotationReplyFeatures annotationReplyFeatures = AnnotationReplyFeatures.ENABLED;
    private SignaturePickerOrientation signaturePickerOrientation = SignaturePickerOrientation.AUTOMATIC;
    /** Empty: every type may be edited. */
    private ArrayList<AnnotationType> editableAnnotationTypes = new ArrayList<>();
    /** Empty: every tool is enabled. */
    private ArrayList<AnnotationTool> enabledAnnotationTools = new ArrayList<>();
    private ArrayList<AnnotationType> excludedAnnotationTypes = new ArrayList<>();

    PdfConfiguration() {
    }

    public PageScrollDirection getScrollDirection() {
        return scrollDirection;
    }

    public PageScrollMode getScrollMode() {
        return scrollMode;
    }

    public PageLayoutMode getLayoutMode() {
        return layoutMode;
    }

    public PageFitMode getFitMode() {
        return fitMode;
    }

    public boolean isRestoreLastViewedPage() {
        return restoreLastViewedPage;
    }

    public boolean isZoomOutBounce() {
        return zoomOutBounce;
    }

    public float getMinZoomScale() {
        return minZoomScale;
    }

    public float getMaxZoomScale() {
        return maxZoomScale;
    }

    public boolean isAnnotationEditingEnabled() {
        return annotationEditingEnabled;
    }

    public boolean isFormEditingEnabled() {
        return formEditingEnabled;
    }

    public boolean isInvertColors() {
        return invertColors;
    }

    public boolean isToGrayscale() {
        return toGrayscale;
    }

    public boolean isVideoPlaybackEnabled() {
        return videoPlaybackEnabled;
    }

    public boolean isPlayingMultipleMediaInstancesEnabled() {
        return playingMultipleMediaInstancesEnabled;
    }

    public boolean isSharingNoteEditorContentEnabled() {
        return sharingNoteEditorContentEnabled;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Nullable
    public Integer getFixedLowResRenderPixelCount() {
        return fixedLowResRenderPixelCount;
    }

    public float getResizeGuideSnapAllowance() {
        return resizeGuideSnapAllowance;
    }

    public List<Integer> getGuideLineIntervals() {
        return Collections.unmodifiableList(guideLineIntervals);
    }

    public AnnotationReplyFeatures getAnnotationReplyFeatures() {
        return annotationReplyFeatures;
    }

    public SignaturePickerOrientation getSignaturePickerOrientation() {
        return signaturePickerOrientation;
    }

    @NonNull
    public List<AnnotationType> getEditableAnnotationTypes() {
        return Collections.unmodifiableList(editableAnnotationTypes);
    }

    @NonNull
    public List<AnnotationTool> getEnabledAnnotationTools() {
        return Collections.unmodifiableList(enabledAnnotationTools);
    }

    @NonNull
    public ArrayList<AnnotationType> getExcludedAnnotationTypes() {
        return excludedAnnotationTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(values());
    }

    private Object[] values() {
        return new Object[]{scrollDirection, scrollMode, layoutMode, fitMode, restoreLastViewedPage,
                zoomOutBounce, annotationEditingEnabled, formEditingEnabled, invertColors, toGrayscale,
                videoPlaybackEnabled, playingMultipleMediaInstancesEnabled, sharingNoteEditorContentEnabled,
                backgroundColor, minZoomScale, maxZoomScale, fixedLowResRenderPixelCount, resizeGuideSnapAllowance,
                new ArrayList<>(guideLineIntervals), annotationReplyFeatures, signaturePickerOrientation,
                new ArrayList<>(editableAnnotationTypes),
                new ArrayList<>(enabledAnnotationTools), new ArrayList<>(excludedAnnotationTypes)};
    }

    @SuppressWarnings("unchecked")
    private static PdfConfiguration fromValues(Object[] v) {
        PdfConfiguration c = new PdfConfiguration();
        int i = 0;
        c.scrollDirection = (PageScrollDirection) v[i++];
        c.scrollMode = (PageScrollMode) v[i++];
        c.layoutMode = (PageLayoutMode) v[i++];
        c.fitMode = (PageFitMode) v[i++];
        c.restoreLastViewedPage = (Boolean) v[i++];
        c.zoomOutBounce = (Boolean) v[i++];
        c.annotationEditingEnabled = (Boolean) v[i++];
        c.formEditingEnabled = (Boolean) v[i++];
        c.invertColors = (Boolean) v[i++];
        c.toGrayscale = (Boolean) v[i++];
        c.videoPlaybackEnabled = (Boolean) v[i++];
        c.playingMultipleMediaInstancesEnabled = (Boolean) v[i++];
        c.sharingNoteEditorContentEnabled = (Boolean) v[i++];
        c.backgroundColor = (Integer) v[i++];
        c.minZoomScale = (Float) v[i++];
        c.maxZoomScale = (Float) v[i++];
        c.fixedLowResRenderPixelCount = (Integer) v[i++];
        c.resizeGuideSnapAllowance = (Float) v[i++];
        c.guideLineIntervals = (ArrayList<Integer>) v[i++];
        c.annotationReplyFeatures = (AnnotationReplyFeatures) v[i++];
        c.signaturePickerOrientation = (SignaturePickerOrientation) v[i++];
        c.editableAnnotationTypes = (ArrayList<AnnotationType>) v[i++];
        c.enabledAnnotationTools = (ArrayList<AnnotationTool>) v[i++];
        c.excludedAnnotationTypes = (ArrayList<AnnotationType>) v[i];
        return c;
    }

    public static final Creator<PdfConfiguration> CREATOR = new Creator<PdfConfiguration>() {
        @Override
        public PdfConfiguration createFromParcel(Parcel in) {
            return fromValues((Object[]) in.readSerializable());
        }

        @Override
        public PdfConfiguration[] newArray(int size) {
            return new PdfConfiguration[size];
        }
    };

    public static class Builder {
        private final PdfConfiguration c = new PdfConfiguration();

        public Builder() {
        }

        public Builder scrollDirection(@NonNull PageScrollDirection direction) {
            c.scrollDirection = direction;
            return this;
        }

        public Builder scrollMode(@NonNull PageScrollMode mode) {
            c.scrollMode = mode;
            return this;
        }

        public Builder layoutMode(@NonNull PageLayoutMode mode) {
            c.layoutMode = mode;
            return this;
        }

        public Builder fitMode(@NonNull PageFitMode mode) {
            c.fitMode = mode;
            return this;
        }

        public Builder restoreLastViewedPage(boolean restore) {
            c.restoreLastViewedPage = restore;
            return this;
        }

        public Builder zoomOutBounce(boolean bounce) {
            c.zoomOutBounce = bounce;
            return this;
        }

        public Builder editableAnnotationTypes(@Nullable List<AnnotationType> types) {
            c.editableAnnotationTypes = types == null ? new ArrayList<AnnotationType>() : new ArrayList<>(types);
            return this;
        }

        public PdfConfiguration build() {
            return fromValues(c.values());
        }
    }
}
