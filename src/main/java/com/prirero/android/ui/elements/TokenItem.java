/*
 * Draws a token in the token editor as a fixed drawable image sized to its natural dimensions.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.prirero.android.R;

/**
 * Image span for token editor
 */
class TokenItem extends DynamicDrawableSpan {

    protected Context ctx;
    protected String label;

    public TokenItem(Context ctx, String label) {
        super();

        this.ctx = ctx;
        this.label = label;
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = ctx.getResources().getDrawable(R.drawable.token_element);
        // Bounds are set here because the span measures and draws using the drawable's bounds, and
        // a new drawable has none.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
