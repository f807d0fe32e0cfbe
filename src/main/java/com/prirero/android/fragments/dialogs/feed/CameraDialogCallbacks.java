/*
 * Callback that receives camera dialog output: an image Uri, or a video Uri with a thumbnail
 * bitmap.
 */
package com.prirero.android.fragments.dialogs.feed;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;

public interface CameraDialogCallbacks extends Serializable {
    void onImageAvailable(Uri uriForVideoFile);

    void onVideoAvailable(Uri videoUri, Bitmap encodedThumbnail);
}
