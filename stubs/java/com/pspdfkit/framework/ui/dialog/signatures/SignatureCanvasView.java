// Stand-in for the PDF SDK's signature drawing canvas (not served): called members only.
// Records the strokes drawn with a finger (in view pixels) and draws them in the ink colour.
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.signatures.BiometricSignatureData;

import java.util.ArrayList;
import java.util.List;

public class SignatureCanvasView extends View {

    public interface SignatureCanvasListener {
        void animateButtonsIn();

        void hideClearButton();

        void hideAcceptButton();

        void showButtonsImmediately();
    }

    /** One stroke: its points in view pixels and the times they were drawn. */
    public static class SignatureStroke {

        public final List<PointF> points = new ArrayList<>();
        final List<Long> times = new ArrayList<>();

        @NonNull
        public static List<PointF> getPoints(@NonNull SignatureStroke stroke) {
            return stroke.points;
        }
    }

    public List<SignatureStroke> lines = new ArrayList<>();
    @ColorInt public int inkColor = Color.BLACK;
    /** View pixels per signature unit. */
    public float scaleFactor = 1f;
    @Nullable private SignatureCanvasListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureCanvasView(Context context) {
        this(context, null);
    }

    public SignatureCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
    }

    public void setListener(@Nullable SignatureCanvasListener listener) {
        this.listener = listener;
    }

    public int getInkColor() {
        return inkColor;
    }

    public void setInkColor(@ColorInt int inkColor) {
        this.inkColor = inkColor;
        invalidate();
    }

    @NonNull
    public List<SignatureStroke> getCurrentLines() {
        return lines;
    }

    public void clear() {
        lines = new ArrayList<>();
        invalidate();
        if (listener != null) {
            listener.hideClearButton();
            listener.hideAcceptButton();
        }
    }

    /** New strokes with every point multiplied by the factor. */
    @NonNull
    public static List<SignatureStroke> scaleLines(@NonNull List<SignatureStroke> lines, float factor) {
        List<SignatureStroke> scaled = new ArrayList<>(lines.size());
        for (SignatureStroke stroke : lines) {
            SignatureStroke copy = new SignatureStroke();
            for (PointF point : stroke.points) {
                copy.points.add(new PointF(point.x * factor, point.y * factor));
            }
            copy.times.addAll(stroke.times);
            scaled.add(copy);
        }
        return scaled;
    }

    /** The drawing's timing as biometric data; null when nothing was drawn. */
    @Nullable
    public BiometricSignatureData getBiometricSignatureData() {
        List<Long> times = new ArrayList<>();
        for (SignatureStroke stroke : lines) {
            times.addAll(stroke.times);
        }
        if (times.isEmpty()) {
            return null;
        }
        return new BiometricSignatureData.Builder().setTimePoints(times)
                .setInputMethod(BiometricSignatureData.InputMethod.FINGER).build();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lines.add(new SignatureStroke());
                addPoint(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                addPoint(event);
                return true;
            case MotionEvent.ACTION_UP:
                addPoint(event);
                if (listener != null) {
                    listener.animateButtonsIn();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addPoint(MotionEvent event) {
        if (lines.isEmpty()) {
            return;
        }
        SignatureStroke stroke = lines.get(lines.size() - 1);
        stroke.points.add(new PointF(event.getX(), event.getY()));
        stroke.times.add(event.getEventTime());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(inkColor);
        for (SignatureStroke stroke : lines) {
            if (stroke.points.isEmpty()) continue;
            Path path = new Path();
            path.moveTo(stroke.points.get(0).x, stroke.points.get(0).y);
            for (int i = 1; i < stroke.points.size(); i++) {
                path.lineTo(stroke.points.get(i).x, stroke.points.get(i).y);
            }
            canvas.drawPath(path, paint);
        }
    }
}
