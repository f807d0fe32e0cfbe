// Stand-in for the PDF SDK's ink signature (not served): called members only.
// A signature is a set of ink strokes (y up, from the left edge) with a colour and line width; it becomes an ink
// annotation fitted into a target rect of a page.
package com.pspdfkit.signatures;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.document.PdfDocument;

import java.util.ArrayList;
import java.util.List;

public class Signature implements Parcelable {

    private final int inkColor;
    private final float lineWidth;
    @NonNull private final List<List<PointF>> lines;
    @Nullable private final String signerIdentifier;
    @Nullable private final BiometricSignatureData biometricData;

    Signature(int inkColor, float lineWidth, @NonNull List<List<PointF>> lines, @Nullable String signerIdentifier,
            @Nullable BiometricSignatureData biometricData) {
        this.inkColor = inkColor;
        this.lineWidth = lineWidth;
        this.lines = lines;
        this.signerIdentifier = signerIdentifier;
        this.biometricData = biometricData;
    }

    @NonNull
    public static Signature create(int inkColor, float lineWidth, @NonNull List<List<PointF>> lines,
            @Nullable String signerIdentifier, @Nullable BiometricSignatureData biometricData) {
        List<List<PointF>> copy = new ArrayList<>();
        for (List<PointF> line : lines) {
            List<PointF> points = new ArrayList<>();
            for (PointF point : line) points.add(new PointF(point.x, point.y));
            copy.add(points);
        }
        return new Signature(inkColor, lineWidth, copy, signerIdentifier, biometricData);
    }

    public int getInkColor() { return inkColor; }

    public float getLineWidth() { return lineWidth; }

    @NonNull
    public List<List<PointF>> getLines() { return lines; }

    @Nullable
    public String getSignerIdentifier() { return signerIdentifier; }

    @Nullable
    public BiometricSignatureData getBiometricData() { return biometricData; }

    /** The strokes scaled into the PDF rect (y up), keeping their aspect ratio, centred. */
    @NonNull
    public InkAnnotation toInkAnnotation(@NonNull PdfDocument document, int pageIndex, @NonNull RectF pdfRect) {
        RectF target = new RectF(pdfRect);
        target.sort();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (List<PointF> line : lines) {
            for (PointF point : line) {
                minX = Math.min(minX, point.x); maxX = Math.max(maxX, point.x);
                minY = Math.min(minY, point.y); maxY = Math.max(maxY, point.y);
            }
        }
        float width = Math.max(maxX - minX, 1f);
        float height = Math.max(maxY - minY, 1f);
        float scale = Math.min(target.width() / width, target.height() / height);
        float offsetX = target.left + (target.width() - width * scale) / 2f - minX * scale;
        float offsetY = target.top + (target.height() - height * scale) / 2f - minY * scale;
        List<List<PointF>> pdfLines = new ArrayList<>();
        for (List<PointF> line : lines) {
            List<PointF> points = new ArrayList<>();
            for (PointF point : line) {
                points.add(new PointF(offsetX + point.x * scale, offsetY + point.y * scale));
            }
            pdfLines.add(points);
        }
        InkAnnotation annotation = new InkAnnotation(pageIndex);
        annotation.setColor(inkColor);
        annotation.setLineWidth(lineWidth);
        annotation.setLines(pdfLines);
        annotation.setBoundingBox(new RectF(target.left, target.bottom, target.right, target.top));
        return annotation;
    }

    public static final Creator<Signature> CREATOR = new Creator<Signature>() {
        @Override
        public Signature createFromParcel(Parcel in) {
            int color = in.readInt();
            float width = in.readFloat();
            int lineCount = in.readInt();
            List<List<PointF>> lines = new ArrayList<>();
            for (int i = 0; i < lineCount; i++) {
                float[] coords = in.createFloatArray();
                List<PointF> points = new ArrayList<>();
                for (int j = 0; j + 1 < coords.length; j += 2) points.add(new PointF(coords[j], coords[j + 1]));
                lines.add(points);
            }
            return new Signature(color, width, lines, in.readString(), null);
        }

        @Override
        public Signature[] newArray(int size) {
            return new Signature[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes colour, width, strokes and signer; biometric data stays out of the parcel. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(inkColor);
        dest.writeFloat(lineWidth);
        dest.writeInt(lines.size());
        for (List<PointF> line : lines) {
            float[] coords = new float[line.size() * 2];
            for (int i = 0; i < line.size(); i++) {
                coords[2 * i] = line.get(i).x;
                coords[2 * i + 1] = line.get(i).y;
            }
            dest.writeFloatArray(coords);
        }
        dest.writeString(signerIdentifier);
    }
}
