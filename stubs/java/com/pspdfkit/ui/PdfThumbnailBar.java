// Stand-in for the PDF viewer SDK's thumbnail bar (not served): called members only.
package com.pspdfkit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.FullPageRenderRequest;
import com.pspdfkit.framework.PageRenderer;
import com.pspdfkit.framework.ScrollableThumbnailBarStyle;
import com.pspdfkit.framework.ThumbnailItemView;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.ui.thumbnail.PdfThumbnailBarController;
import com.pspdfkit.ui.thumbnail.ThumbnailPlaceholders;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * A strip of page thumbnails along the bottom of the document. Tapping one tells the page
 * listener; its document listener keeps the highlighted thumbnail on the page shown.
 */
public class PdfThumbnailBar extends FrameLayout implements PdfThumbnailBarController {
    /** Told when the user picks a page in the bar. */
    public interface OnPageChangedListener {
        void onPageChanged(@NonNull PdfThumbnailBarController thumbnailBarController, int pageIndex);
    }

    private final LinearLayout strip;
    private final ScrollableThumbnailBarStyle style;
    @Nullable private PdfDocument document;
    @Nullable private OnPageChangedListener onPageChangedListener;
    private int selectedPage;
    private final DocumentListener documentListener = new SimpleDocumentListener() {
        @Override
        public void onPageChanged(@NonNull PdfDocument document, int pageIndex) {
            setSelectedPage(pageIndex);
        }
    };

    public PdfThumbnailBar(@NonNull Context context) {
        super(context);
        style = new ScrollableThumbnailBarStyle(context);
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        scroller.addView(strip);
        addView(scroller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnPageChangedListener(@Nullable OnPageChangedListener listener) {
        onPageChangedListener = listener;
    }

    /** The listener to register with the fragment so that the bar follows the page shown. */
    @NonNull
    public DocumentListener getDocumentListener() {
        return documentListener;
    }

    @Override
    public void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration,
                            @NonNull EventBus eventBus) {
        this.document = document;
        strip.removeAllViews();
        for (int i = 0; i < document.getPageCount(); i++) {
            final int page = i;
            final ThumbnailItemView item = new ThumbnailItemView(getContext());
            Drawable placeholder = ThumbnailPlaceholders.forPage(document, page, style.thumbnailWidth, style.thumbnailHeight);
            item.setThumbnailDrawable(placeholder);
            // The page image replaces the blank sheet once rendered, as in the thumbnail grid.
            PageRenderer.renderFullPage(new FullPageRenderRequest.FullPageRenderRequestBuilder(document.getInternal(), page)
                    .withBitmap(Bitmap.createBitmap(placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight(), Bitmap.Config.ARGB_8888))
                    .withBackgroundColor(configuration.getBackgroundColor())
                    .build())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            item.setThumbnailDrawable(new BitmapDrawable(getResources(), bitmap));
                        }
                    });
            item.setItemLabelText(document.getPageLabel(page, true));
            item.setTag(page);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPage(page);
                    if (onPageChangedListener != null) {
                        onPageChangedListener.onPageChanged(PdfThumbnailBar.this, page);
                    }
                }
            });
            strip.addView(item, new LinearLayout.LayoutParams(style.thumbnailWidth, style.thumbnailHeight));
        }
        setSelectedPage(Math.min(selectedPage, Math.max(0, document.getPageCount() - 1)));
    }

    @Override
    public void setSelectedPage(int pageIndex) {
        selectedPage = pageIndex;
        for (int i = 0; i < strip.getChildCount(); i++) {
            ((ThumbnailItemView) strip.getChildAt(i)).setHighlighted(i == pageIndex);
        }
    }

    @Override
    public int getSelectedPage() {
        return selectedPage;
    }

    /** The thumbnail of a page, or null before a document is set. */
    @Nullable
    public ThumbnailItemView getThumbnailView(int pageIndex) {
        return pageIndex >= 0 && pageIndex < strip.getChildCount() ? (ThumbnailItemView) strip.getChildAt(pageIndex) : null;
    }
}
