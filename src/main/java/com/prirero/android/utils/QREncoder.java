package com.prirero.android.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws codes (QR and the other formats zxing writes) as black on white bitmaps.
 */
public class QREncoder {

    /**
     * A square bitmap of the given side in pixels. QR codes use the highest error correction,
     * since an avatar may be drawn over their middle. Codes keep zxing's own quiet zone, so that a
     * view's rounded corners cut into white and not into the code.
     */
    public Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        if (format == BarcodeFormat.QR_CODE) {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        }
        BitMatrix matrix;
        try {
            // The matrix can be larger than size when the code needs more modules than pixels, so
            // width and height are read from the matrix.
            matrix = new MultiFormatWriter().encode(contents, format, size, size, hints);
        } catch (IllegalArgumentException e) {
            // Callers handle a single checked exception; the message is kept.
            throw new WriterException(e.getMessage());
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // A set module is black and every other pixel white, with no transparency.
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
