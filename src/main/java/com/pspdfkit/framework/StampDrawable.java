/*
 * Draws a stamp annotation that has a text subject as a vector shape with its text. The
 * constructor picks one of four styles from the subject and subtext, and converts fixed dp
 * measurements to pixels. onBoundsChange then builds every path, paint and text rectangle for the
 * current bounds with the StampColors helpers, and draw only renders what was built. Accepted and
 * rejected stamps without subtext become a filled and outlined checkmark or cross. The other
 * styles become a tinted rounded rectangle or tag with the stamp text, and optional subtext,
 * fitted inside. Until non-empty bounds arrive, the paints stay null and draw renders nothing.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * This class draws stamp annotations.
 */
public final class StampDrawable extends Drawable {

    /**
     * Stamps of these types get the tag shape, with its pointed left edge, and their text is
     * shifted right of the point.
     */
    private static final Set<PredefinedStampType> signatureStampTypes = new HashSet<PredefinedStampType>(
            Arrays.asList(PredefinedStampType.INITIAL_HERE, PredefinedStampType.SIGN_HERE, PredefinedStampType.WITNESS));
    @NonNull private static final Typeface boldTypeface;
    @NonNull private static final Typeface boldItalicTypeface;

    static {
        boldTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        boldItalicTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
    }

    /**
     * The style is fixed at construction, and onBoundsChange branches on it.
     */
    @IntDef({StampStyle.ACCEPTED, StampStyle.REJECTED, StampStyle.SIGNATURE, StampStyle.STANDARD})
    /* package */ @interface StampStyle {
        int ACCEPTED = 1;
        int REJECTED = 2;
        int SIGNATURE = 3;
        int STANDARD = 4;
    }

    /**
     * These stay -1, which under the Drawable contract means no intrinsic size, until
     * setIntrinsicSize is called.
     */
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;

    /**
     * These measurements are in pixels, converted from dp in the constructor.
     */
    private float cornerRadius;
    private float strokeWidth;
    private float horizontalPadding;
    private float verticalPadding;
    private float subtextPadding;
    private float maxSubtextHeight;

    // Style of the stamp.
    private final int style;
    // Stamp subject.
    @NonNull private final String subject;
    // Stamp annotation.
    @NonNull private final StampAnnotation stampAnnotation;

    // Cached instances required for painting.

    @NonNull private final DisplayMetrics displayMetrics;

    // Paths of the stamp shape; checkmark and cross stamps use the same path for fill and stroke.
    @Nullable private Path strokePath;
    @Nullable private Path fillPath;
    private Paint strokePaint;
    private Paint fillPaint;

    private Paint textPaint;
    private RectF textBounds;

    private Paint subtextPaint;
    private RectF subtextBounds;

    public StampDrawable(@NonNull Context context, @NonNull StampAnnotation stampAnnotation) {
        // Verify that this annotation is not a stamp with an custom image.
        if (stampAnnotation.getSubject() == null) {
            // A null subject marks an image stamp, which this drawable rejects.
            throw new IllegalArgumentException("StampDrawable can't be used with image stamps.");
        }

        this.stampAnnotation = stampAnnotation;
        subject = stampAnnotation.getSubject().toLowerCase(Locale.US);

        // Matching is case-insensitive through a US-locale lowercase copy. An accepted or rejected
        // stamp that has subtext falls through to the text styles and is drawn with its words and
        // subtext.
        if (subject.equals("accepted") && stampAnnotation.getSubtext() == null) {
            style = StampStyle.ACCEPTED;
        } else if (subject.equals("rejected") && stampAnnotation.getSubtext() == null) {
            style = StampStyle.REJECTED;
        } else if (signatureStampTypes.contains(PredefinedStampType.fromSubject(subject))) {
            style = StampStyle.SIGNATURE;
        } else {
            style = StampStyle.STANDARD;
        }
        cornerRadius = DimensionUtils.dpToPx(context, 6f);
        strokeWidth = DimensionUtils.dpToPx(context, 1f);
        horizontalPadding = DimensionUtils.dpToPx(context, 6f);
        verticalPadding = DimensionUtils.dpToPx(context, 4f);
        subtextPadding = DimensionUtils.dpToPx(context, 2f);
        displayMetrics = context.getResources().getDisplayMetrics();
        maxSubtextHeight = DimensionUtils.dpToPx(context, 26f);
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        // Draw a stamp.
        if (fillPath != null && fillPaint != null) {
            canvas.drawPath(fillPath, fillPaint);
        }
        if (strokePath != null && strokePaint != null) {
            canvas.drawPath(strokePath, strokePaint);
        }

        if (textPaint != null && textBounds != null) {
            // The bounds' left edge is the x position and their bottom is the baseline, which is
            // why onBoundsChange shrinks these rectangles to the measured text.
            canvas.drawText(StampColors.getStampText(stampAnnotation), textBounds.left, textBounds.bottom, textPaint);
        }
        if (subtextPaint != null && subtextBounds != null && stampAnnotation.getSubtext() != null) {
            canvas.drawText(stampAnnotation.getSubtext(), subtextBounds.left, subtextBounds.bottom, subtextPaint);
        }
    }

    @Override
    public final void setAlpha(int alpha) {

    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        // Empty bounds leave any previously built paths and paints in place and skip invalidation.
        if (bounds.width() <= 0 ||
                bounds.height() <= 0 ||
                getBounds().width() <= 0 ||
                getBounds().height() <= 0) {
            return;
        }

        if (style == StampStyle.ACCEPTED) {
            // A new path is created on each call, so the transform in setupPaints never stacks on
            // an earlier scale.
            setupPaints(StampColors.createCheckmarkPath(), 0xff35581a);
        } else if (style == StampStyle.REJECTED) {
            setupPaints(StampColors.createCrossPath(), 0xff7a000e);
        } else {
            boolean withEdge = style == StampStyle.SIGNATURE;
            @ColorInt final int color = StampColors.getStampColor(stampAnnotation);

            // The fill is the stamp color lightened by half, and the border uses the full color.
            fillPaint = createFillPaint(ThemeColorUtils.lightenColor(color, 0.5f));
            // The border path is a closed ring, so it is painted with a fill-style paint rather
            // than a stroke.
            strokePaint = createFillPaint(color);

            final RectF rectangle = new RectF(getBounds());
            if (withEdge) {
                // The fill is the solid tag and the border is the tag band, strokeWidth thick. The
                // fill radius adds a third of strokeWidth: at density 2, 12 px plus 2/3 px gives
                // about 12.67 px.
                fillPath = StampColors.createTagPath(rectangle,
                        cornerRadius + strokeWidth / 3f,
                        cornerRadius + strokeWidth / 3f,
                        0);
                strokePath = StampColors.createTagPath(rectangle,
                        cornerRadius,
                        cornerRadius,
                        strokeWidth);
            } else {
                fillPath = new Path();
                fillPath.addRoundRect(rectangle,
                        cornerRadius + strokeWidth / 3f,
                        cornerRadius + strokeWidth / 3f,
                        Path.Direction.CW);
                fillPath.setFillType(Path.FillType.EVEN_ODD);

                strokePath = new Path();
                // Under EVEN_ODD fill, only the band between the outer and the inset rounded
                // rectangles is painted. The inset one is added only if it still has area; bounds
                // 20 high with a 2 px stroke give an inset 16 high.
                strokePath.addRoundRect(rectangle, cornerRadius, cornerRadius, Path.Direction.CW);
                strokePath.setFillType(Path.FillType.EVEN_ODD);

                final RectF insetRectangle = new RectF(rectangle);
                insetRectangle.inset(strokeWidth, strokeWidth);
                if (insetRectangle.width() > 0 && insetRectangle.height() > 0) {
                    strokePath.addRoundRect(insetRectangle,
                            cornerRadius - strokeWidth,
                            cornerRadius - strokeWidth,
                            Path.Direction.CW);
                }
            }

            // The text areas start half a stroke in from the bounds.
            rectangle.inset(strokeWidth / 2f, strokeWidth / 2f);

            final boolean centeredText = style == StampStyle.SIGNATURE;
            final int textColor = StampColors.getStampColor(stampAnnotation);
            final String text = StampColors.getStampText(stampAnnotation);
            final String subtext = stampAnnotation.getSubtext();

            textBounds = new RectF(rectangle);
            if (centeredText) {
                // Skips the first fifth of the width, where the tag's point is, matching
                // createTagPath.
                textBounds.left += rectangle.width() / 5f;
            }

            subtextBounds = new RectF(rectangle);
            if (centeredText) {
                subtextBounds.left += rectangle.width() / 5f;
            }

            if (subtext != null) {
                // The subtext takes a strip at the bottom, at most half the height and at most
                // 26dp. With 40 px of height and a 52 px cap, the strip is 20 px.
                float subtextHeight = Math.min(rectangle.height() / 2, maxSubtextHeight);
                textBounds.bottom -= subtextHeight;
                subtextBounds.top = subtextBounds.bottom - subtextHeight;

                subtextBounds.inset(horizontalPadding, subtextPadding);
                subtextPaint = createTextPaint(textColor, false);
                // The subtext must fit in 75% of the strip height. The result is then set on the
                // paint, because fitTextSize leaves its last probe there.
                float textSize = StampColors.fitTextSize(subtext,
                        subtextPaint,
                        subtextBounds.width(),
                        subtextBounds.height() * 0.75f,
                        displayMetrics);
                subtextPaint.setTextSize(textSize);
                // Centering shrinks subtextBounds to the text, so its top becomes the subtext's
                // top edge, which is used below.
                StampColors.centerText(subtext, subtextBounds, subtextPaint);
            }
            textBounds.inset(horizontalPadding, verticalPadding);

            final PredefinedStampType stampType = PredefinedStampType.fromSubject(stampAnnotation.getSubject());
            // Standard predefined stamp types get bold italic; every other subject gets bold.
            textPaint = createTextPaint(textColor, stampType != null && stampType.isStandard());
            // The main text must fit in two thirds of its area's height.
            float textSize = StampColors.fitTextSize(text,
                    textPaint,
                    textBounds.width(),
                    textBounds.height() * 0.6666667f,
                    displayMetrics);
            textPaint.setTextSize(textSize);
            if (subtext != null) {
                // Before centering, the main text area is moved to end verticalPadding above the
                // already centered subtext, so the main text centers in the space above it.
                textBounds.bottom = subtextBounds.top - verticalPadding;
            }
            StampColors.centerText(text, textBounds, textPaint);
        }

        // Requests a redraw so the newly built shapes appear.
        invalidateSelf();
    }

    @Override
    public final int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public final int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    /**
     * Fill and stroke share the one path, transformed in place into the bounds.
     */
    private void setupPaints(@NonNull Path path, @ColorInt int color) {
        fillPath = path;
        strokePath = path;

        final int width = getBounds().width();
        final int height = getBounds().height();
        final float scaleX = (float) width / 100f;
        final float scaleY = (float) height / 100f;
        final float maxScale = Math.max(scaleX, scaleY);

        // Paths are defined in a 100x100 box with the y axis pointing up.
        final Matrix matrix = new Matrix();
        // Scales the 0 to 100 box into the bounds and flips y. For 200 by 100 bounds, scaleX is 2
        // and scaleY is 1, so the point (50, 0) maps to (100, 100), on the bottom edge.
        matrix.setScale(scaleX, -scaleY);
        matrix.postTranslate(0, height);
        fillPath.transform(matrix);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ThemeColorUtils.lightenColor(color, 0.35f));
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 path units at the larger scale, so the 200 by 100 example gives 4 px.
        strokePaint.setStrokeWidth(2f * maxScale);
        strokePaint.setColor(color);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
    }

    @NonNull
    private static Paint createFillPaint(@ColorInt int color) {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    @NonNull
    private static Paint createTextPaint(@ColorInt int color, boolean italic) {
        final Paint paint = new Paint();
        paint.setTypeface(italic ? boldItalicTypeface : boldTypeface);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    /**
     * Only stores the values returned by getIntrinsicWidth and getIntrinsicHeight; it neither
     * changes the bounds nor rebuilds the shapes.
     */
    public final void setIntrinsicSize(int width, int height) {
        intrinsicWidth = width;
        intrinsicHeight = height;
    }
}
