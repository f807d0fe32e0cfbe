// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/** A toolbar shown by the coordinator while a mode is active: a row of item buttons. */
public abstract class ContextualToolbar<T> extends LinearLayout {
    private T controller;

    protected ContextualToolbar(@NonNull Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.DKGRAY);
    }

    /** Adds an item button with the given id. */
    protected ImageButton addItem(int id) {
        ImageButton item = new ImageButton(getContext());
        item.setId(id);
        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return item;
    }

    public void bindController(@NonNull T controller) {
        this.controller = controller;
    }

    public void unbindController() {
        controller = null;
    }

    public boolean isControllerBound() {
        return controller != null;
    }

    protected T getController() {
        return controller;
    }
}
