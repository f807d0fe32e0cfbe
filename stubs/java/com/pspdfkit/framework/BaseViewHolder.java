// Stand-in for the PDF SDK's typed view holder base (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A recycler view holder for items of type T. */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
