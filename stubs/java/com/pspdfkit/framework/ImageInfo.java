// Stand-in for the PDF SDK's ImageInfo (not served): called members only.

package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/** Size, mime type and EXIF orientation of an image, read without decoding its pixels. */
public class ImageInfo {
    public int height;
    @Nullable public String mimeType;
    public int orientation;
    public int width;

    @NonNull
    public static ImageInfo read(@NonNull Context context, @NonNull Uri uri) throws IOException {
        ImageInfo info = new ImageInfo();
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Could not open image input stream: " + uri);
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            info.width = options.outWidth;
            info.height = options.outHeight;
            info.mimeType = options.outMimeType;
        } finally {
            in.close();
        }
        info.orientation = ExifInterface.ORIENTATION_UNDEFINED;
        if ("image/jpeg".equals(info.mimeType)) {
            InputStream exif = context.getContentResolver().openInputStream(uri);
            if (exif != null) {
                try {
                    info.orientation = new ExifInterface(exif)
                            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } finally {
                    exif.close();
                }
            }
        }
        return info;
    }
}
