// Stand-in for the PDF SDK's note editor layout (not served): called members only.
// The editor's root: it tells its listeners when it is dismissed and when its status bar colour changes.
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NoteEditorLayout extends LinearLayout {

    public interface OnDismissViewListener {
    }

    public interface StatusBarColorCallback {
        void onStatusBarColorChanged(@ColorInt int newColor);
    }

    @Nullable private OnDismissViewListener onDismissViewListener;
    @Nullable private StatusBarColorCallback statusBarColorCallback;

    public NoteEditorLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NoteEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnDismissViewListener(@Nullable OnDismissViewListener listener) {
        this.onDismissViewListener = listener;
    }

    public void setStatusBarColorCallback(@Nullable StatusBarColorCallback callback) {
        this.statusBarColorCallback = callback;
    }

    /** Colours the bar behind the editor and tells the callback. */
    public void setStatusBarColor(@ColorInt int color) {
        if (statusBarColorCallback != null) {
            statusBarColorCallback.onStatusBarColorChanged(color);
        }
    }
}
