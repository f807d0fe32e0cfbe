// Stand-in for the PDF SDK's signature ink colour controls (not served): called members only.
// A row of colour swatches; picking one tells the listener.
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SignatureControllerView extends LinearLayout {

    public interface InkColorListener {
        void setInkColor(@ColorInt int color);
    }

    private static final int[] COLORS = {Color.BLACK, Color.BLUE, Color.RED};

    @Nullable private InkColorListener listener;
    @ColorInt private int selectedColor = COLORS[0];

    public SignatureControllerView(Context context) {
        this(context, null);
    }

    public SignatureControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentlySelectedColor(color);
                    if (listener != null) {
                        listener.setInkColor(color);
                    }
                }
            });
            addView(swatch, new LayoutParams(size, size));
        }
    }

    public void setListener(@Nullable InkColorListener listener) {
        this.listener = listener;
    }

    public void setCurrentlySelectedColor(@ColorInt int color) {
        selectedColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(COLORS[i] == color ? 1f : 0.4f);
        }
    }

    @ColorInt
    public int getCurrentlySelectedColor() {
        return selectedColor;
    }
}
