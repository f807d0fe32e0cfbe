// Stand-in for the PDF SDK's blend mode helpers (not served): called members only.
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pspdfkit.annotations.BlendMode;

public final class BlendModeUtils {

    private BlendModeUtils() {
    }

    /** A paint (the given one, or a new one) that draws with the blend mode. */
    @NonNull
    public static Paint createBlendPaint(@Nullable Paint paint, @NonNull BlendMode blendMode) {
        Paint result = paint != null ? paint : new Paint();
        result.setXfermode(blendMode == BlendMode.NORMAL ? null : new PorterDuffXfermode(toPorterDuff(blendMode)));
        return result;
    }

    /** The background colour that leaves the page unchanged under the blend mode. */
    public static int getBlendColor(@NonNull BlendMode blendMode) {
        switch (blendMode) {
            case MULTIPLY:
            case DARKEN:
                return Color.WHITE;
            case SCREEN:
            case LIGHTEN:
                return Color.BLACK;
            default:
                return Color.TRANSPARENT;
        }
    }

    /** Blended views draw through their own layer. */
    public static void apply(@NonNull View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private static PorterDuff.Mode toPorterDuff(BlendMode blendMode) {
        switch (blendMode) {
            case MULTIPLY: return PorterDuff.Mode.MULTIPLY;
            case SCREEN: return PorterDuff.Mode.SCREEN;
            case OVERLAY: return PorterDuff.Mode.OVERLAY;
            case DARKEN: return PorterDuff.Mode.DARKEN;
            case LIGHTEN: return PorterDuff.Mode.LIGHTEN;
            default: return PorterDuff.Mode.SRC_OVER;
        }
    }
}
