/*
 * Draws a link annotation as a rounded rectangle, filled and then outlined, over the annotation's
 * screen rectangle, and turns a tap into an action command on the event bus. The four paints are
 * static and shared by all instances. The first draw of any instance configures them from the
 * annotation theme. After that, each instance only switches its own fillPaint and strokePaint
 * references between the normal and focused pairs as touches go down, up or are cancelled, so the
 * next draw shows or drops the highlight.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;

/**
 * Annotation view for a link annotation.
 */
public final class LinkAnnotationView extends AnnotationPresenter {

    /**
     * Static, so the shared paints are configured once per process by whichever instance draws
     * first, not once per view.
     */
    private static boolean initialized = false;

    /**
     * Until the first draw these hold default Paint settings. Draw sets them in place, so every
     * view that references them sees the change.
     */
    @NonNull private static Paint normalFillPaint = new Paint();
    @NonNull private static Paint normalStrokePaint = new Paint();
    @NonNull private static Paint focusedFillPaint = new Paint();
    @NonNull private static Paint focusedStrokePaint = new Paint();

    /**
     * The touch handlers swap this reference instead of changing colors, so no view ever alters
     * the shared paints.
     */
    @NonNull private Paint fillPaint = normalFillPaint;
    @NonNull private Paint strokePaint = normalStrokePaint;

    private boolean focused = false;

    public LinkAnnotationView(@NonNull LinkAnnotation annotation) {
        super(annotation);
    }

    @Override
    public final void draw(@NonNull Context context, @NonNull Canvas canvas) {
        super.draw(context, canvas);

        if (!LinkAnnotationView.initialized) {
            final AnnotationThemeConfiguration config = ThemeConfigurations.getAnnotationThemeConfiguration();
            LinkAnnotationView.initialized = true;
            // All four paints share one DARKEN transfer mode, so the fill and the border blend
            // with the page underneath instead of covering it.
            final PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);

            LinkAnnotationView.normalFillPaint.setStyle(Paint.Style.FILL);
            LinkAnnotationView.normalFillPaint.setXfermode(xfermode);
            LinkAnnotationView.normalFillPaint.setColor(config.linkBackgroundColor);

            LinkAnnotationView.normalStrokePaint.setStyle(Paint.Style.STROKE);
            LinkAnnotationView.normalStrokePaint.setXfermode(xfermode);
            LinkAnnotationView.normalStrokePaint.setColor(config.linkBorderColor);

            LinkAnnotationView.focusedFillPaint.setStyle(Paint.Style.FILL);
            LinkAnnotationView.focusedFillPaint.setXfermode(xfermode);
            LinkAnnotationView.focusedFillPaint.setColor(config.linkHighlightBackgroundColor);

            LinkAnnotationView.focusedStrokePaint.setStyle(Paint.Style.STROKE);
            LinkAnnotationView.focusedStrokePaint.setXfermode(xfermode);
            LinkAnnotationView.focusedStrokePaint.setColor(config.linkHighlightBorderColor);

            fillPaint = normalFillPaint;
            strokePaint = normalStrokePaint;
        }

        // The corner radius is 2dp in pixels, for example 6 px at density 3.0.
        final float borderRadius = 2f * context.getResources().getDisplayMetrics().density;
        canvas.drawRoundRect(pageRect.getScreenRect(), borderRadius, borderRadius, fillPaint);
        canvas.drawRoundRect(pageRect.getScreenRect(), borderRadius, borderRadius, strokePaint);
    }

    @Override
    public final boolean handleEvent(@NonNull EventBus eventBus) {
        if (annotation instanceof LinkAnnotation) {
            final Action action = ((LinkAnnotation) annotation).getAction();
            if (action != null) {
                eventBus.post(new Commands.ExecuteAction(action));
            }
        }
        // Returns true in every case, even for a non-link annotation or a link with no action.
        return true;
    }

    @Override
    public final boolean onTouchDown() {
        // Only onTouchCancel reads this flag, to decide whether a highlight needs undoing.
        focused = true;
        fillPaint = focusedFillPaint;
        strokePaint = focusedStrokePaint;
        return true;
    }

    @Override
    public final boolean onTouchUp() {
        focused = false;
        fillPaint = normalFillPaint;
        strokePaint = normalStrokePaint;
        return true;
    }

    @Override
    public final boolean onTouchCancel() {
        // Reports true only when a highlight was active and has been reset, so a cancel with no
        // preceding touch down asks for no redraw.
        boolean shouldRedraw = false;
        if (focused) {
            focused = false;
            fillPaint = normalFillPaint;
            strokePaint = normalStrokePaint;
            shouldRedraw = true;
        }
        return shouldRedraw;
    }
}
