// Stand-in for the PDF viewer SDK's thumbnail grid (not served): called members only.
package com.pspdfkit.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.PageSelectionManager;
import com.pspdfkit.framework.ThumbnailGridAdapter;
import com.pspdfkit.framework.ThumbnailStyle;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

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

    private final ThumbnailGridRecyclerView recyclerView;
    private final PageSelectionManager selectionManager = new PageSelectionManager();
    @Nullable private ThumbnailGridAdapter adapter;
    @Nullable private OnPageClickListener onPageClickListener;
    private int selectedPage;

    public PdfThumbnailGrid(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xEF, 0xEF, 0xEF));
        recyclerView = new ThumbnailGridRecyclerView(context, COLUMNS);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnPageClickListener(@Nullable OnPageClickListener listener) {
        onPageClickListener = listener;
    }

    public void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration,
                            @NonNull EventBus eventBus) {
        int thumbnailWidth = (int) (120 * getResources().getDisplayMetrics().density);
        adapter = new ThumbnailGridAdapter(getContext(), document, new ThumbnailStyle(0, 0), selectionListener,
                selectionManager, configuration, thumbnailWidth, true);
        adapter.selectedPage = selectedPage;
        recyclerView.setAdapter(adapter);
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

    /** Taps on a page open it; long presses and selection changes have no use outside the document editor. */
    private final ThumbnailGridRecyclerView.SelectionListener selectionListener =
            new ThumbnailGridRecyclerView.SelectionListener() {
                @Override
                public void onPageClick(int pageIndex) {
                    onItemClick(pageIndex);
                }

                @Override
                public void onPageLongClick(int pageIndex) {
                }

                @Override
                public void onPageSelectionStateChanged() {
                }
            };

    // DocumentListener: follows the page shown.

    @Override
    public void onPageChanged(@NonNull PdfDocument document, int pageIndex) {
        int previous = selectedPage;
        selectedPage = pageIndex;
        if (adapter != null) {
            adapter.selectedPage = pageIndex;
            adapter.notifyItemChanged(previous);
            adapter.notifyItemChanged(pageIndex);
        }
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
