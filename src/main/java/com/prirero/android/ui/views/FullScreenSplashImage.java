/*
 * Scales the drawable uniformly so that it covers the whole display, centered, with any overflow
 * cropped. setFrame and setImageDrawable both build the image matrix while the alreadyRendered
 * flag is false. The flag turns true once a matrix has been built from a present drawable, and
 * later calls then skip the work. setAlreadyRendered(false) makes the next frame or drawable
 * change build the matrix again.
 */
package com.prirero.android.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

/**
 * Image view that scales its drawable to cover the whole screen, centered.
 */
@SuppressWarnings("unused")
public class FullScreenSplashImage extends AppCompatImageView {

    /**
     * True after a matrix was built. It stays false while no drawable is set, so each later frame
     * or drawable change retries.
     */
    private boolean alreadyRendered = false;

    public FullScreenSplashImage(Context context) {
        this(context, null);
    }

    public FullScreenSplashImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreenSplashImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (!alreadyRendered) {
            // Runs before the superclass applies the frame, so the matrix is in place for that
            // frame.
            setupScaleMatrix();
        }
        boolean changed =  super.setFrame(l, t, r, b);
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (!alreadyRendered) {
            setupScaleMatrix();
        }
    }

    public void setAlreadyRendered(boolean alreadyRendered) {
        this.alreadyRendered = alreadyRendered;
    }

    private void setupScaleMatrix() {
        final Drawable d = getDrawable();
        if (d != null) {
            Matrix m = new Matrix();
            final int dwidth = d.getIntrinsicWidth();
            final int dheight = d.getIntrinsicHeight();


            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // Uses the full display size, not this view's bounds, so the image covers the screen
            // whatever size the view has.
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            final float fw = (float) width / (float) dwidth;
            final float fh = (float) height / (float) dheight;
            // The larger factor covers both axes. Example: a 1080x1920 display and a 1000x1000
            // image give fw 1.08 and fh 1.92, so scale is 1.92, the image becomes 1920x1920, and
            // 420 pixels are cropped from each side.
            final float scale = Math.max(fh, fw);

            // translate so that the origin is at the center of the image
            m.setTranslate((-dwidth) / 2f, (-dheight) / 2f);
            // scale about the origin
            m.postScale(scale, scale, 0, 0);
            // translate the origin to the center of the screen
            m.postTranslate(width / 2f, height / 2f);

            // An ImageView draws with its image matrix only when its scale type is MATRIX.
            setImageMatrix(m);
            alreadyRendered = true;
        }
    }
}
