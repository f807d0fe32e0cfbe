// Stand-in for the PDF viewer SDK's thumbnail grid (not served): called members only.
package com.pspdfkit.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.ThumbnailItemView;
import com.pspdfkit.ui.thumbnail.ThumbnailPlaceholders;

/**
 * A full-screen grid of all page thumbnails. It is itself a document listener: registered with
 * the fragment it highlights the page shown. Tapping a page tells the click listener.
 */
public class PdfThumbnailGrid extends FrameLayout implements com.pspdfkit.listeners.DocumentListener {
    static final int COLUMNS = 3;

    /** Told when the user taps a page in the grid. */
    public interface OnPageClickListener {
        void onPageClick(@NonNull PdfThumbnailGrid thumbnailGrid, int pageIndex);
    }

    private final RecyclerView recyclerView;
    private final Adapter adapter = new Adapter();
    @Nullable private PdfDocument document;
    @Nullable private OnPageClickListener onPageClickListener;
    private int selectedPage;

    public PdfThumbnailGrid(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xEF, 0xEF, 0xEF));
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnPageClickListener(@Nullable OnPageClickListener listener) {
        onPageClickListener = listener;
    }

    public void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration,
                            @NonNull EventBus eventBus) {
        this.document = document;
        adapter.notifyDataSetChanged();
    }

    public void show() {
        setVisibility(VISIBLE);
        recyclerView.scrollToPosition(selectedPage);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public boolean isDisplayed() {
        return getVisibility() == VISIBLE;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    @NonNull
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Taps on a grid page as the user would. */
    void onItemClick(int pageIndex) {
        if (onPageClickListener != null) {
            onPageClickListener.onPageClick(this, pageIndex);
        }
    }

    private final class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ThumbnailItemView item = new ThumbnailItemView(parent.getContext());
            int size = parent.getWidth() > 0 ? parent.getWidth() / COLUMNS
                    : (int) (120 * parent.getResources().getDisplayMetrics().density);
            item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ThumbnailItemView item = (ThumbnailItemView) holder.itemView;
            int size = Math.max(1, item.getLayoutParams().height);
            item.setThumbnailDrawable(ThumbnailPlaceholders.forPage(document, position, size, size));
            item.setItemLabelText(document.getPageLabel(position, true));
            item.setHighlighted(position == selectedPage);
            item.setTag(position);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return document == null ? 0 : document.getPageCount();
        }
    }

    // DocumentListener: follows the page shown.

    @Override
    public void onPageChanged(@NonNull PdfDocument document, int pageIndex) {
        int previous = selectedPage;
        selectedPage = pageIndex;
        adapter.notifyItemChanged(previous);
        adapter.notifyItemChanged(pageIndex);
    }

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument document) {
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable exception) {
    }

    @Override
    public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull com.pspdfkit.document.DocumentSaveOptions saveOptions) {
        return true;
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument document) {
    }

    @Override
    public void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception) {
    }

    @Override
    public void onDocumentSaveCancelled(PdfDocument document) {
    }

    @Override
    public boolean onPageClick(@NonNull PdfDocument document, int pageIndex, @Nullable android.view.MotionEvent event,
                               @Nullable android.graphics.PointF pagePosition,
                               @Nullable com.pspdfkit.annotations.Annotation clickedAnnotation) {
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        return false;
    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument document, int pageIndex, float scale) {
    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument document, int pageIndex) {
    }
}
