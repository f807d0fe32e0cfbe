/*
 * Reads an image from a content URI and returns it either as a bitmap or as JPEG bytes with their
 * size, capped at 2048 pixels per side. getImageData takes size, MIME type and EXIF orientation
 * from ImageInfo.read. It then either copies the source bytes or calls decodeBitmap and re-encodes
 * the result. decodeBitmap subsamples while decoding, then applies one matrix that both scales
 * down and rotates or mirrors by EXIF orientation. The two methods share no state, and each opens
 * its own stream from the content resolver and closes it after reading.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for loading images.
 */
public final class ImageLoader {

  /**
   * Decodes an image data object from the given URI.
   *
   * This may clamp the image and convert to JPEG. The resulting image should always be within
   * 2048x2048 while keeping the aspect ratio of the original.
   *
   * @param context The context for loading the image.
   * @param uri The URI to read the image data from.
   * @return The final image data object.
   *
   * @throws IOException If the image could not be loaded.
   */
  @NonNull
  public static ImageData getImageData(@NonNull Context context, @NonNull Uri uri) throws IOException {
    // Each side is clamped on its own here. decodeBitmap keeps the aspect ratio with a centered
    // fit, so a 4000x1000 image gets targets of 2048x1000 but ends up 2048x512.
    final ImageInfo info = ImageInfo.read(context, uri);
    int width = info.width;
    int height = info.height;

    final int targetWidth = Math.min(2048, width);
    final int targetHeight = Math.min(2048, height);

    byte[] finalImageData;

    // Bytes are copied unchanged only for a JPEG that is within bounds and has normal EXIF
    // orientation. Any other orientation forces a re-encode so that the rotation is baked into the
    // pixels.
    if("image/jpeg".equals(info.mimeType) && width == targetWidth &&
        height == targetHeight && info.orientation == ExifInterface.ORIENTATION_NORMAL) {
      // If the image is a JPEG and already within the target size we don't have to modify it
      // at all and can just copy its bytes.
      final InputStream data = context.getContentResolver().openInputStream(uri);
      if (data != null) {
        finalImageData = FileNames.readStream(data);
        data.close();
      } else {
        // The content resolver can return null instead of throwing, and that case is turned into
        // the method's declared IOException.
        throw new IOException("Could not open image input stream: " + uri);
      }
    } else {
      // Everything else needs to be drawn and converted into JPEG.
      final Bitmap image = decodeBitmap(context, uri, info);
      // The size is read from the decoded bitmap because sampling, scaling and rotation change it.
      // For 90 or 270 degree orientations, width and height swap.
      width = image.getWidth();
      height = image.getHeight();
      final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      // JPEG quality is 99 on Bitmap.compress's 0 to 100 scale.
      image.compress(Bitmap.CompressFormat.JPEG, 99, outputStream);
      // The bitmap is only needed for the compressed bytes, so its pixel memory is released
      // straight after encoding.
      image.recycle();

      // Keep the encoded JPEG as a byte array.
      finalImageData = outputStream.toByteArray();
    }

    // The size describes the returned bytes. It is the source size when the bytes were copied and
    // the decoded bitmap's size otherwise.
    return new ImageData(finalImageData, width, height);
  }

  /**
   * Decodes an image located at the given URI.
   *
   * This may clamp the image. The resulting image should always be within 2048x2048 while keeping
   * the aspect ratio of the original.
   *
   * @param context The context for loading the image.
   * @param uri The URI to read the image data from.
   * @param info Previously read image information, or null to read it here.
   * @return The final decoded bitmap.
   *
   * @throws IOException If the image could not be loaded.
   */
  @NonNull
  public static Bitmap decodeBitmap(@NonNull Context context, @NonNull Uri uri, @Nullable ImageInfo info)
      throws IOException {

    final InputStream data = context.getContentResolver().openInputStream(uri);
    if (data == null) throw new IOException("Could not open image input stream: " + uri);

    // Load the image info if it wasn't passed in.
    if (info == null) info = ImageInfo.read(context, uri);

    int width = info.width;
    int height = info.height;

    // Info read here gets the same 2048-pixel caps as in getImageData.
    final int targetWidth = Math.min(2048, width);
    final int targetHeight = Math.min(2048, height);

    // Decode the image with a sample size which reduces sizes in powers of 2.
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // Sampling only divides by whole factors. For 5000x3000 into 2048x2048 the ratios are
    // ceil(2.44)=3 and ceil(1.46)=2, so the max is 3 before power-of-two conversion. The result
    // may still be larger than the target, which the matrix step below handles.
    options.inSampleSize = MathUtils.nextPowerOfTwo(
        (int) Math.max(Math.ceil(width / (float) targetWidth),
                       Math.ceil(height / (float) targetHeight)));

    // inSampleSize divides each side, so a sample size of 4 decodes 5000x3000 to about 1250x750,
    // which is still above 2048 on neither side.
    Bitmap image = BitmapFactory.decodeStream(data, null, options);
    data.close();
    // decodeStream returns null for data it cannot decode, and that becomes an IOException.
    if (image == null) throw new IOException("Could not decode image: " + uri);

    // Check if the bitmap is out of bounds
    final int iw = image.getWidth();
    final int ih = image.getHeight();
    // The bounds never exceed the decoded size, so this step can only shrink the image, never
    // enlarge it.
    final int tw = Math.min(iw, targetWidth);
    final int th = Math.min(ih, targetHeight);
    // Scaling with CENTER keeps the aspect ratio inside tw x th. The orientation is post-applied,
    // so it rotates the already scaled image.
    if (iw != tw || ih != th) {
      final Matrix matrix = new Matrix();
      matrix.setRectToRect(new RectF(0f, 0f, iw, ih),
                           new RectF(0f, 0f, tw, th),
                           Matrix.ScaleToFit.CENTER);
      applyExifOrientation(matrix, info.orientation);
      // With filter true, the pixels are smoothed while being scaled and rotated.
      image = Bitmap.createBitmap(image, 0, 0, iw, ih, matrix, true);
    } else if (info.orientation != ExifInterface.ORIENTATION_UNDEFINED) {
      final Matrix matrix = new Matrix();
      applyExifOrientation(matrix, info.orientation);
      image = Bitmap.createBitmap(image, 0, 0, iw, ih, matrix, true);
    }
    return image;
  }

  /** Apply exif orientation to a matrix. */
  private static void applyExifOrientation(@NonNull Matrix matrix, int orientation) {
    // Transpose and transverse combine a rotation with a horizontal mirror. Values not listed
    // leave the matrix unchanged.
    switch (orientation) {
      case ExifInterface.ORIENTATION_NORMAL:
        break;
      case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        // A negative scale mirrors around the origin. createBitmap shifts the mapped bounds back
        // to zero, so no translate is needed.
        matrix.postScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        matrix.postRotate(180);
        break;
      case ExifInterface.ORIENTATION_FLIP_VERTICAL:
        matrix.postScale(1, -1);
        break;
      case ExifInterface.ORIENTATION_TRANSPOSE:
        // The turn comes first and the mirror is applied to the turned image. Width and height
        // swap, as with the plain 90 degree case.
        matrix.postRotate(90);
        matrix.postScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_ROTATE_90:
        matrix.postRotate(90);
        break;
      case ExifInterface.ORIENTATION_TRANSVERSE:
        matrix.postRotate(270);
        matrix.postScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        matrix.postRotate(270);
        break;
    }
  }
}
