package com.prirero.android.pdf.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A button of the document toolbar (pdf_toolbar): its art is a plain placeholder shape, so it writes
 * its content description, a word from the resources, over the shape.
 */
public class PdfToolbarButton extends AppCompatImageView {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PdfToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Ten scaled points turned into pixels, so the label follows the user's font size.
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the label comes out on top of it.
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            // Align.CENTER centres x; the y centres the text box: height 48, ascent -9, descent 2
            // gives a baseline at (48 + 9 - 2) / 2 = 27.5.
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                    (getHeight() - labelPaint.ascent() - labelPaint.descent()) / 2f, labelPaint);
        }
    }
}
