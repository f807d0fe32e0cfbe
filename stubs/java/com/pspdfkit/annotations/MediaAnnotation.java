// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.actions.MediaOptions;
import com.pspdfkit.document.PdfDocument;

import java.util.EnumSet;

public class MediaAnnotation extends LinkAnnotation {

    private final EnumSet<MediaOptions> mediaOptions = EnumSet.noneOf(MediaOptions.class);

    public MediaAnnotation(int pageIndex) {
        super(pageIndex, null);
    }

    @NonNull
    public EnumSet<MediaOptions> getMediaOptions() { return EnumSet.copyOf(mediaOptions); }

    /** The media file; the stand-in holds no embedded media. */
    @Nullable
    public Uri getFileUri(@NonNull Context context, @NonNull PdfDocument document) { return null; }

    @Override
    Annotation copyProperties() { return new MediaAnnotation(pageIndex); }
}
