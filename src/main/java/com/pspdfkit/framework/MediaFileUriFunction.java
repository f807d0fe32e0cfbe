/*
 * RxJava Function that resolves the Uri of the media file an annotation plays. Media annotations
 * get their file Uri from the document through the context. Other links go through
 * MediaAnnotationPlayer.getMediaUri, which gives a MediaUri only for a UriAction whose parsed type
 * is MEDIA, and that MediaUri supplies the file Uri.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.MediaAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.media.MediaUri;

import io.reactivex.functions.Function;

public final class MediaFileUriFunction implements Function<LinkAnnotation, Uri> {

    final MediaAnnotationPlayer player;
    final Context context;
    final PdfDocument document;

    public MediaFileUriFunction(MediaAnnotationPlayer player, Context context, PdfDocument document) {
        this.player = player;
        this.context = context;
        this.document = document;
    }

    @Override
    public Uri apply(@NonNull LinkAnnotation annotation) throws Exception {
        // Media annotations provide their file through the document.
        if (annotation instanceof MediaAnnotation) {
            return ((MediaAnnotation)annotation).getFileUri(context, document);
        } else {
            // Link annotations may point to media through their URI action.
            MediaUri mediaUri = MediaAnnotationPlayer.getMediaUri(annotation);
            // RxJava 2 does not accept null from a function, so a link without a media URI maps to
            // Uri.EMPTY instead.
            return mediaUri != null ? mediaUri.getFileUri(context) :  Uri.EMPTY;
        }
    }
}
