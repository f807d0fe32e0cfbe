// Stand-in for the PDF SDK's signature preview (not served): called members only.
// Draws a signature's strokes fitted into the view.
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pspdfkit.signatures.Signature;

import java.util.List;

public class SignatureView extends View {

    @Nullable private Signature signature;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setSignature(@Nullable Signature signature) {
        this.signature = signature;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (signature == null || signature.getLines().isEmpty()) {
            return;
        }
        float maxX = 1f, maxY = 1f;
        for (List<PointF> line : signature.getLines()) {
            for (PointF p : line) { maxX = Math.max(maxX, p.x); maxY = Math.max(maxY, p.y); }
        }
        float scale = Math.min(getWidth() / maxX, getHeight() / maxY);
        paint.setColor(signature.getInkColor());
        paint.setStrokeWidth(signature.getLineWidth() * scale / 4f);
        for (List<PointF> line : signature.getLines()) {
            for (int i = 1; i < line.size(); i++) {
                // Signature points are y up; the view is y down.
                canvas.drawLine(line.get(i - 1).x * scale, getHeight() - line.get(i - 1).y * scale,
                        line.get(i).x * scale, getHeight() - line.get(i).y * scale, paint);
            }
        }
    }
}
