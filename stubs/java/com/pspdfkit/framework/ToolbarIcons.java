// Stand-in for the PDF SDK's note editor toolbar icons (not served): called members only.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

public class ToolbarIcons {

    @Nullable public final Drawable undoIcon;
    @Nullable public final Drawable redoIcon;
    @Nullable public final Drawable deleteIcon;

    public ToolbarIcons(@NonNull Context context) {
        undoIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_revert);
        redoIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_rotate);
        deleteIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_delete);
    }
}
