/*
 * Shows stamp picker items in a two-column RecyclerView grid and reports a tapped item through the
 * selection listener. The adapter reads the outer view's items list directly, so setItems refills
 * that same list in place and notifies the adapter. A cell first shows a drawable built from a
 * stamp annotation; items with an appearance stream generator also get a bitmap rendered
 * asynchronously, which StampBitmapConsumer applies on the main thread. Items with a bitmap and no
 * generator show a scaled copy of that bitmap instead.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class StampPickerGridView extends LinearLayout {

    public final class StampItemAdapter extends RecyclerView.Adapter {


        /**
         * The click handler reads item at click time, so a recycled holder always reports the item
         * it is currently bound to; before the first bind item is null and clicks are ignored.
         */
        public final class StampViewHolder extends RecyclerView.ViewHolder {
            @NonNull
            final ImageView imageView;
            @Nullable
            StampPickerItem item;

            public StampViewHolder(@NonNull View view) {
                super(view);
                this.imageView = view.findViewById(R.id.pspdf__icon);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (item != null && listener != null) {
                            listener.onStampSelected(item);
                        }
                    }
                });
            }
        }

        @NonNull
        private final Context context;

        public StampItemAdapter(@NonNull Context context) {
            this.context = context;
        }

        @Override
        public final int getItemCount() {
            return StampPickerGridView.this.items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new StampViewHolder(LayoutInflater.from(context).inflate(R.layout.pspdf__stamps_picker_list_item, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final StampViewHolder stampViewHolder = (StampViewHolder) viewHolder;
            stampViewHolder.item = items.get(position);
            // The drawable path runs when a generator exists, serving as a placeholder until the
            // rendered bitmap arrives, or when the item has no bitmap at all.
            if (stampViewHolder.item.getAppearanceStreamGenerator() != null || stampViewHolder.item.getBitmap() == null) {
                StampAnnotation stampAnnotation = stampViewHolder.item.createStampAnnotation(0);
                StampDrawable stampDrawable = new StampDrawable(StampPickerGridView.this.getContext(), stampAnnotation);
                RectF boundingBox = stampAnnotation.getBoundingBox();
                // Sorting swaps edges so that width() and height() are not negative when the box
                // is stored with top greater than bottom or left greater than right.
                boundingBox.sort();
                // The box dimensions are passed through dpToPx, so the drawable's intrinsic size
                // grows with screen density.
                stampDrawable.setIntrinsicSize((int) DimensionUtils.dpToPx(StampPickerGridView.this.getContext(), boundingBox.width()), (int) DimensionUtils.dpToPx(StampPickerGridView.this.getContext(), boundingBox.height()));
                stampViewHolder.imageView.setImageDrawable(stampDrawable);
                if (stampViewHolder.item.getAppearanceStreamGenerator() != null) {
                    // The holder and its current item are both captured so the consumer can tell
                    // whether the holder was rebound while rendering ran; observeOn moves delivery
                    // to the main thread before any view is touched.
                    stampViewHolder.item.renderAppearanceStreamToBitmapAsync(context).observeOn(AndroidSchedulers.mainThread()).subscribe(new StampBitmapConsumer(stampViewHolder, stampViewHolder.item));
                }
            } else {
                // Each bind creates a new bitmap at the item's default PDF width and height,
                // truncated to int; filter false skips bilinear filtering.
                stampViewHolder.imageView.setImageBitmap(Bitmap.createScaledBitmap(stampViewHolder.item.getBitmap(), (int) stampViewHolder.item.getDefaultPdfWidth(), (int) stampViewHolder.item.getDefaultPdfHeight(), false));
                stampViewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            stampViewHolder.imageView.setContentDescription(stampViewHolder.item.getLocalizedSubject());
        }


    }

    @NonNull
    private StampItemAdapter adapter;
    @Nullable
    private final StampSelectionListener listener;
    @NonNull
    private List<StampPickerItem> items = new ArrayList();

    @NonNull
    private RecyclerView recyclerView;

    public interface StampSelectionListener {

        void onStampSelected(@NonNull StampPickerItem stampPickerItem);

    }

    public StampPickerGridView(@NonNull Context context, @Nullable StampSelectionListener stampSelectionListener) {
        super(context);
        this.listener = stampSelectionListener;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        recyclerView = new RecyclerView(getContext());
        int padding = DimensionUtils.dpToPx(getContext(), 8);
        recyclerView.setPadding(padding, 0, padding, 0);
        // Span count 2 gives the two-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new StampItemAdapter(getContext());
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @NonNull
    public final List<StampPickerItem> getItems() {
        // Returns the live list, so changes made through it reach the adapter without a notify
        // call.
        return items;
    }

    public final void setItems(@NonNull List<StampPickerItem> list) {
        // Copying first matters when the caller passes this view's own list: without the copy,
        // clear would empty the source before addAll, leaving the grid empty.
        List<StampPickerItem> copy = new ArrayList<StampPickerItem>(list);
        items.clear();
        items.addAll(copy);
        adapter.notifyDataSetChanged();
    }

}
