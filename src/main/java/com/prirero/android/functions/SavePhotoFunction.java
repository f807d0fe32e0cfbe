/*
 * Loads profile_photo.jpg from the app's external pictures directory, downsamples and rescales it
 * to a preferred_size given as "WxH", and writes savedphoto.jpg beside it at JPEG quality 100.
 * Mode "fill" stretches to the exact size, "fit" scales uniformly to fit inside it, and any other
 * mode crops from the top-left without scaling. Every failure, including bad parameters, is caught
 * and only logged.
 */
package com.prirero.android.functions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class SavePhotoFunction extends PrireRoFunction {
    @SuppressWarnings("unchecked")
    @Override
    public void execute(Fragment mFrg) {
        try {
            File photosDir = mFrg.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String filepath = new File(photosDir, "profile_photo.jpg").getAbsolutePath();

            final Map<String, Object> paramMap = getParameters();
            // Example: "640x480" gives width 640 and height 480; a missing key or a value without
            // "x" throws and lands in the catch below.
            final String[] prefSize = ((String)paramMap.get("preferred_size")).split("x");
            final int width = Integer.parseInt(prefSize[0]);
            final int height = Integer.parseInt(prefSize[1]);
            final String mode = (String)paramMap.get("mode");

            BitmapFactory.Options tmpOpts = new BitmapFactory.Options();
            tmpOpts.inJustDecodeBounds = true;
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            BitmapFactory.decodeFile(filepath, tmpOpts);
            // The bounds-only decode gives dimensions without loading pixels. Example: 4000x3000
            // is 12,000,000 pixels, and divided by 640*480 = 307,200 it gives 39 (integer
            // division); log2(39) is about 5.29, which ceils to an inSampleSize of 6. A missing
            // file reports -1 for both sides, giving 1/307,200 = 0 and a sample size of 1.
            final int bitmapSize = tmpOpts.outHeight * tmpOpts.outWidth;
            final int desiredBitmapSize = bitmapSize / (width * height);
            if (desiredBitmapSize > 1) {
                double sampleSizeLog2 = Math.log10(desiredBitmapSize) / Math.log10(2.0);
                int sampleSizeWithNonZeroPower2 = (int) Math.ceil(sampleSizeLog2);

                opts.inSampleSize = sampleSizeWithNonZeroPower2;
            } else {
                opts.inSampleSize = 1;
            }

            opts.inPurgeable = true;
            opts.inTempStorage = new byte[16384];
            Bitmap thumbnail = BitmapFactory.decodeFile(filepath, opts);

            // Ratios of target size to decoded size; a failed decode leaves thumbnail null and
            // throws here.
            float sx = (float)width / thumbnail.getWidth();
            float sy = (float)height / thumbnail.getHeight();

            Matrix m = new Matrix();
            Bitmap tmp;
            if ("fill".equals(mode)) {
                m.preScale(sx, sy);
                tmp = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), m, false);
            } else if ("fit".equals(mode)) {
                // Uses the smaller factor so that both sides fit inside the target. Example:
                // 666x500 into 640x480 gives sx≈0.961 and sy=0.96, so sy is applied to both axes.
                if (sx > sy) {
                    m.preScale(sy, sy);
                    tmp = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), m, false);
                } else {
                    m.preScale(sx, sx);
                    tmp = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), m, false);
                }
            } else {
                // Takes the top-left region clipped to the target size, keeping source pixels at
                // their original scale.
                tmp = Bitmap.createBitmap(thumbnail, 0, 0, Math.min(width, thumbnail.getWidth()), Math.min(height, thumbnail.getHeight()), null, false);
            }

            File outfile = new File(photosDir, "savedphoto.jpg");
            FileOutputStream writer = new FileOutputStream(outfile);
            tmp.compress(Bitmap.CompressFormat.JPEG, 100, writer);
            writer.close();
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Failed to save photo", e);
        }
    }
}
