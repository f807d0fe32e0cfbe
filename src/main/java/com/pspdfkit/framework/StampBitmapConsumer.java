/*
 * Shows a delivered bitmap in a grid cell's image view, fit to the center, but only while that
 * cell's holder is still bound to the item the bitmap was made for.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.pspdfkit.annotations.stamps.StampPickerItem;

import io.reactivex.functions.Consumer;

final class StampBitmapConsumer implements Consumer {
    final StampPickerGridView.StampItemAdapter.StampViewHolder viewHolder;
    final StampPickerItem item;

    StampBitmapConsumer(StampPickerGridView.StampItemAdapter.StampViewHolder viewHolder, StampPickerItem item) {
        this.viewHolder = viewHolder;
        this.item = item;
    }

    @Override
    @SuppressWarnings({"unchecked", "RedundantCast"})
    public final void accept(@NonNull Object obj) throws Exception {
        Bitmap bitmap = (Bitmap) obj;
        // Reference comparison: if the holder was recycled and rebound to another item before the
        // bitmap arrived, the bitmap is dropped instead of overwriting the newer item's image.
        if (viewHolder.item == item) {
            viewHolder.imageView.setImageBitmap(bitmap);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }
}
