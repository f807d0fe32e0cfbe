/*
 * Fills a RecyclerView grid with one thumbnail per page, taking page count, sizes and rendering
 * from the document or, when the editor field is set, from the native document editor. Binding
 * sizes each item from the page's aspect ratio, shows a background-coloured placeholder and queues
 * a render request. A handler runs the queue after a 100 ms pause, taking the lowest page first.
 * Each request renders off the main thread into a pooled bitmap and is wrapped in a fade-in
 * drawable. Back on the main thread the drawable is installed only if the item still shows that
 * page, and then the next request starts. The queue, handler and each holder's disposable are
 * touched on the main thread.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeDocumentEditor;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.Size;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Adapter/renderer for grid thumbnails.
 */
public final class ThumbnailGridAdapter extends RecyclerView.Adapter {

    /**
     * Used to create item views and to look up resources and strings, and passed to every drawable
     * provider.
     */
    @NonNull
    final Context context;

    /**
     * Source of page labels and, when editor is null, of page count, page sizes and the render
     * target.
     */
    @NonNull
    final PdfDocument document;

    /**
     * When non-null, page count, rotated page sizes and rendering come from the editor, and page
     * labels and the selected-page highlight are turned off; a change here takes effect on the
     * next count or bind.
     */
    @Nullable
    public NativeDocumentEditor editor;

    /**
     * Label text style and background applied to every item on bind.
     */
    private final ThumbnailStyle labelStyle;

    /**
     * Render background for every thumbnail and colour of the placeholder shown until the render
     * arrives.
     */
    @ColorInt
    final int backgroundColor;

    @ColorInt
    final int tintColor;

    /**
     * Boxed so it can be null when getFormSelectionColorOrNull returns none; passed as is to both
     * kinds of render request.
     */
    @ColorInt
    final Integer highlightColor;

    /**
     * In the code here it only changes the placeholder colour; rendering gets the plain
     * backgroundColor.
     */
    final boolean invertColors;

    final boolean toGrayscale;

    /**
     * A list with drawable providers that will be used when creating a thumbnail image for each page.
     */
    public List<PdfDrawableProvider> drawableProviders = new ArrayList<>();

    /**
     * May be null; handed unchanged to every view holder.
     */
    @Nullable
    private final ThumbnailGridRecyclerView.SelectionListener itemCallback;

    /**
     * Handed to every view holder created by this adapter.
     */
    @NonNull
    private final PageSelectionManager selectionManager;

    /**
     * Width given to every item; each item's height is derived from its page's aspect ratio.
     */
    private final int thumbnailWidth;

    /**
     * Page index to highlight, -1 for none; only compared outside editor mode.
     */
    public int selectedPage = -1;

    /**
     * Flag which indicates if the page labels from the document should be used or simply the page numbers.
     */
    public boolean showPageLabels;

    /**
     * Subtracted from the full set of annotation types on every render, so these types are left
     * out of thumbnails.
     */
    final ArrayList<AnnotationType> excludedAnnotationTypes;

    /**
     * One queued render: the holder to fill, its page index and the bitmap size worked out at bind
     * time.
     */
    static final class PendingThumbnail {
        final ThumbnailViewHolder viewHolder;
        final int page;
        final int width;
        final int height;

        PendingThumbnail(ThumbnailViewHolder viewHolder, int page, int width, int height) {
            this.viewHolder = viewHolder;
            this.page = page;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Min-heap on page index, so after a scroll lower pages render first whatever the bind order;
     * 15 is only the initial capacity.
     */
    @NonNull
    final PriorityQueue<PendingThumbnail> pendingQueue = new PriorityQueue<>(15, new Comparator<PendingThumbnail>() {
        @Override
        public int compare(PendingThumbnail a, PendingThumbnail b) {
            // Compares directly rather than subtracting, so equal pages give 0 and no overflow can
            // occur.
            return a.page < b.page ? -1 : a.page == b.page ? 0 : 1;
        }
    });

    /**
     * Built with the no-argument constructor, so posted runnables run on the looper of the thread
     * that created the adapter.
     */
    @NonNull
    private final Handler handler = new Handler();

    /**
     * One shared instance, so removeCallbacks in onBindViewHolder can cancel the earlier post and
     * restart the delay.
     */
    @NonNull
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            renderNextThumbnail(ThumbnailGridAdapter.this);
        }
    };

    /**
     * Creates thumbnail grid adapter.
     */
    public ThumbnailGridAdapter(@NonNull Context context,
                                @NonNull PdfDocument document,
                                @NonNull ThumbnailStyle customStyle,
                                @Nullable ThumbnailGridRecyclerView.SelectionListener itemCallback,
                                @NonNull PageSelectionManager selectionManager,
                                @NonNull PdfConfiguration configuration,
                                int thumbnailWidth,
                                boolean showPageLabels) {
        // Colours and flags are copied from the configuration once, so later configuration changes
        // do not reach this adapter.
        this.context = context;
        this.document = document;
        this.labelStyle = customStyle;
        backgroundColor = configuration.getBackgroundColor();
        tintColor = ThemeConfigurations.getThemeColorForDocument(configuration, document);
        highlightColor = ThemeConfigurations.getFormSelectionColorOrNull();
        invertColors = configuration.isInvertColors();
        toGrayscale = configuration.isToGrayscale();
        this.showPageLabels = showPageLabels;
        this.itemCallback = itemCallback;
        this.selectionManager = selectionManager;
        this.thumbnailWidth = thumbnailWidth;
        excludedAnnotationTypes = configuration.getExcludedAnnotationTypes();
    }

    /**
     * The adapter position serves as the id, so an item's id equals its page index.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Read from the editor while one is set, so pages it adds or removes change the grid size.
        return editor != null ? editor.getPageCount() : document.getPageCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder this adapter creates is a ThumbnailViewHolder, which the casts in bind and
        // detach rely on.
        ThumbnailItemView itemView = new ThumbnailItemView(context);
        return new ThumbnailViewHolder(itemView, itemCallback, selectionManager);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int page) {
        ThumbnailViewHolder thumbHolder = (ThumbnailViewHolder) viewHolder;

        // Drop any pending thumbnail request for this holder.
        Iterator<PendingThumbnail> iter = pendingQueue.iterator();
        // A recycled holder may still have a queued request for its old page; removing it stops
        // that render from reaching the holder.
        while (iter.hasNext()) {
            if (iter.next().viewHolder == thumbHolder) {
                iter.remove();
            }
        }

        // Cancel a running request (if any).
        if (thumbHolder.disposable != null) {
            // Disposing stops the running render so its drawable never lands on this holder, and
            // that request's onSuccess no longer starts the next one.
            thumbHolder.disposable.dispose();
            thumbHolder.disposable = null;
        }

        ThumbnailItemView itemView = (ThumbnailItemView) thumbHolder.itemView;

        final boolean isDocumentEditor = editor != null;
        // Outside editor mode with labels on, the document's page label is used; otherwise the
        // label is the 1-based number, so page 0 shows "1".
        if (!isDocumentEditor && showPageLabels) {
            itemView.setItemLabelText(document.getPageLabel(page, true));
        } else {
            itemView.setItemLabelText(String.valueOf(page + 1));
        }

        itemView.setItemLabelStyle(labelStyle.itemLabelStyle);
        itemView.setItemLabelBackground(labelStyle.itemLabelBackground);
        // The highlight is never shown in editor mode, even when page equals selectedPage.
        itemView.setHighlighted(!isDocumentEditor && page == selectedPage);

        // The view holder's layout is calculated from the page size, so it does not depend on
        // whether the page has been drawn already.
        final Size pageSize = isDocumentEditor ? editor.getRotatedPageSize(page) : document.getPageSize(page);
        final float pageWidth = pageSize.width;
        final float pageHeight = pageSize.height;
        // A zero side would divide by zero below, so such pages get a plain white drawable and no
        // render request.
        if (pageWidth != 0 && pageHeight != 0) {
            int w = thumbnailWidth;
            // The slot keeps the page's aspect ratio at the fixed width: a 600×800 page at w = 150
            // gives h = 200.
            int h = (int) (pageHeight / pageWidth * w);
            int foregroundWidth;
            int foregroundHeight;
            // Truncating h can make the height scale the smaller one: a 612×792 page at w = 150
            // gives h = 194, and 194/792 < 150/612, so the bitmap is 149×194; for 600×800 the
            // scales match and the else branch gives 150×200.
            if (h / pageHeight < w / pageWidth) {
                foregroundWidth = (int) (pageWidth * ((double) h / pageHeight));
                foregroundHeight = h;
            } else {
                foregroundWidth = thumbnailWidth;
                foregroundHeight = (int) ((double) thumbnailWidth / pageWidth * pageHeight);
            }

            // Set the correct view layout to adjust for page size.
            final ViewGroup.LayoutParams layoutParams = itemView.getThumbnailView().getLayoutParams();
            if (layoutParams.width != foregroundWidth || layoutParams.height != foregroundHeight) {
                // The view always takes the full w×h slot, while the render bitmap uses the
                // foreground size.
                layoutParams.width = w;
                layoutParams.height = h;
                itemView.getThumbnailView().setLayoutParams(layoutParams);
            }

            // Render a filler (matching background) thumbnail until the actual bitmap is faded in.
            int bgColor = backgroundColor;
            // XOR flips the RGB bits and keeps alpha: opaque white 0xFFFFFFFF becomes opaque black
            // 0xFF000000.
            if (invertColors) {
                // Inverted background
                bgColor ^= 0xFFFFFF;
            }
            // The placeholder carries the slot size, and renderNextThumbnail later reads it as the
            // start drawable the fade-in begins from.
            itemView.setThumbnailDrawable(new SizedColorDrawable(bgColor, w, h));

            // Set accessiblity info for the page.
            itemView.setContentDescription(ResourceStrings.getLocalizedFormattedString(
                context, R.string.pspdf__page_with_number, itemView, page + 1));

            // This is where we keep track of this item until the rendering is done.
            itemView.setTag(page);

            // Add item to queue and start rendering after a short delay.
            pendingQueue.add(new PendingThumbnail(thumbHolder, page, foregroundWidth, foregroundHeight));
            // Every bind restarts the 100 ms delay, so during a fast scroll requests pile up in
            // the queue and rendering starts 100 ms after the last bind.
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, 100);
        } else {
            // No request is queued here, so this item keeps the white drawable.
            itemView.setThumbnailDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Cancel pending animations (to prevent jumps).
        ThumbnailViewHolder thumbHolder = (ThumbnailViewHolder) holder;
        // Stops any animation running on the item when its holder leaves the window.
        thumbHolder.itemView.clearAnimation();
    }

    /**
     * A helper method which retrieves drawables for a page (using all the drawable providers that
     * have been set).
     *
     * @param context A context used to get any resources that will be placed into drawables being built for the page.
     * @param page    A page index where the drawing will be placed.
     * @return A list of all drawables that should be drawn on the given page.
     */
    private static List getDrawablesForPage(ThumbnailGridAdapter adapter, Context context, int page) {
        // Joins the drawables of all providers in list order and skips null or empty results; with
        // no providers the list is empty.
        List drawingAnnotations = new ArrayList<>();

        // Collect any drawables generated by drawable providers.
        if (adapter.document != null) {
            // Runs inside the deferred render callable, so drawableProviders is read on the
            // computation thread when the render starts.
            for (PdfDrawableProvider provider : adapter.drawableProviders) {
                List pageDrawables = provider.getDrawablesForPage(context, adapter.document, page);
                if (pageDrawables != null && !pageDrawables.isEmpty()) {
                    drawingAnnotations.addAll(pageDrawables);
                }
            }
        }

        return drawingAnnotations;
    }

    // CALL ONLY FROM UI THREAD
    private static void renderNextThumbnail(final ThumbnailGridAdapter adapter) {
        // Fetch next request and start rendering.
        PendingThumbnail pendingThumbnail = adapter.pendingQueue.poll();

        // An empty queue ends the chain; the next bind posts the runnable again.
        if (pendingThumbnail == null) return;

        // Copied into finals so the deferred callable and the observer below can capture them.
        final ThumbnailViewHolder viewHolder = pendingThumbnail.viewHolder;
        final int page = pendingThumbnail.page;
        final int width = pendingThumbnail.width;
        final int height = pendingThumbnail.height;

        // Determine starting (old) drawable.
        final Drawable startDrawable = ((ThumbnailItemView) viewHolder.itemView).getThumbnailDrawable();
        // Taken on the main thread before subscribing, so the time measured later includes waiting
        // for a computation thread as well as rendering.
        final long renderingStartUptimeMillis = SystemClock.uptimeMillis();

        // Deferring moves the bitmap pool calls and request building to subscription time, which
        // subscribeOn places on the computation scheduler.
        Single<Drawable> singleDrawable = Single
                                              .defer(new java.util.concurrent.Callable<SingleSource<? extends Bitmap>>() {
                                                  @Override
                                                  public SingleSource<? extends Bitmap> call() throws Exception {
                                                      // Return the previous bitmap to the pool and take one of the new size.
                                                      Analytics
                                                          .getPreferences()
                                                          .releaseBitmap(viewHolder.thumbnail);

                                                      // The holder's bitmap is replaced by one of the
                                                      // foreground size worked out at bind time, and the
                                                      // render draws into it.
                                                      viewHolder.thumbnail =
                                                          Analytics.getPreferences().acquireBitmap(width, height);

                                                      // Render the page.
                                                      final Single<Bitmap> bitmapSingle;
                                                      // The render request names the annotation types to draw: every type but the
                                                      // excluded ones.
                                                      final ArrayList<AnnotationType> renderedTypes = new ArrayList<>(EnumSet.allOf(AnnotationType.class));
                                                      // With no excluded types every AnnotationType stays
                                                      // in the list.
                                                      renderedTypes.removeAll(adapter.excludedAnnotationTypes);
                                                      // Without an editor a full-page request is built at
                                                      // priority 5 and includes the drawables from all
                                                      // providers.
                                                      if (adapter.editor == null) {
                                                          FullPageRenderRequest.FullPageRenderRequestBuilder requestBuilder =
                                                              new FullPageRenderRequest.FullPageRenderRequestBuilder(adapter.document.getInternal(),
                                                                                                                page)
                                                                  .withPriority(5)
                                                                  .withBitmap(viewHolder.thumbnail)
                                                                  .withBackgroundColor(adapter.backgroundColor);

                                                          // Set as a field on the builder; it may be null.
                                                          requestBuilder.highlightColor = adapter.highlightColor;

                                                          final FullPageRenderRequest request =
                                                              requestBuilder.withRenderAnnotations(true)
                                                                  .withAnnotationTypes(renderedTypes)
                                                                  .withDrawables(getDrawablesForPage(adapter, adapter.context, page))
                                                                  .build();

                                                          bitmapSingle =
                                                              PageRenderer.renderFullPage(request);
                                                      } else {
                                                          // Drawable providers are not consulted in this
                                                          // branch; the editor request gets the bitmap,
                                                          // colours and annotation types set here.
                                                          final DocumentEditorRenderRequest.DocumentEditorRenderRequestBuilder requestBuilder =
                                                              new DocumentEditorRenderRequest.DocumentEditorRenderRequestBuilder(adapter.document.getInternal(),
                                                                                                                                 page,
                                                                                                                                 adapter.editor)
                                                                  .withBitmap(viewHolder.thumbnail)
                                                                  .withBackgroundColor(adapter.backgroundColor)
                                                                  .withHighlightColor(adapter.highlightColor)
                                                                  .withRenderAnnotations(true)
                                                                  .withAnnotationTypes(renderedTypes);
                                                          // The request is built from the builder's fields, so
                                                          // values not set above, such as priority and
                                                          // offsets, keep the builder's defaults.
                                                          bitmapSingle = PageRenderer
                                                                             .renderDocumentEditorPage(new DocumentEditorRenderRequest(
                                                                                 requestBuilder.document,
                                                                                 requestBuilder.pageIndex,
                                                                                 requestBuilder.priority,
                                                                                 requestBuilder.bitmap,
                                                                                 requestBuilder.offsetX,
                                                                                 requestBuilder.offsetY,
                                                                                 requestBuilder.backgroundColor,
                                                                                 requestBuilder.highlightColor,
                                                                                 requestBuilder.formFieldHighlightColor,
                                                                                 requestBuilder.signatureHighlightColor,
                                                                                 requestBuilder.renderAnnotations,
                                                                                 requestBuilder.renderFormFields,
                                                                                 requestBuilder.annotationIds,
                                                                                 requestBuilder.annotationTypes,
                                                                                 requestBuilder.drawables,
                                                                                 requestBuilder.documentEditor));
                                                      }

                                                      return bitmapSingle;
                                                  }
                                              })
                                              .map(new io.reactivex.functions.Function<Bitmap, Drawable>() {
                                                  @Override
                                                  public Drawable apply(Bitmap bitmap) throws Exception {

                                                      // Counts from just before subscription until the
                                                      // bitmap arrives in this map step.
                                                      long renderingDurationMillis =
                                                          (SystemClock.uptimeMillis() - renderingStartUptimeMillis);
                                                      // Slow renders fade in and fast ones appear at once:
                                                      // 30 ms shows the bitmap directly, 120 ms fades it
                                                      // in from startDrawable.
                                                      final boolean shouldAnimate = renderingDurationMillis > 50;

                                                      return new FadeInBitmapDrawable(adapter.context.getResources(),
                                                                                      bitmap,
                                                                                      startDrawable,
                                                                                      shouldAnimate);
                                                  }
                                              });

        // Called only for its side effect; the returned value is not kept.
        Analytics.getAnnotationStore();
        // Stored on the holder so that rebinding can dispose of this render before it finishes.
        viewHolder.disposable = singleDrawable
                                    .subscribeOn(Schedulers.computation())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new SimpleSingleObserver<Drawable>() {
                                        @Override
                                        public void onSuccess(Drawable drawable) {
                                            // The holder may have been rebound to another page
                                            // while rendering; the tag set at bind time names the
                                            // page it shows now, and a mismatch drops the
                                            // drawable.
                                            if (((Integer) ((ThumbnailItemView) viewHolder.itemView).getTag()) == page) {
                                                ((ThumbnailItemView) viewHolder.itemView).setThumbnailDrawable(drawable);
                                            }

                                            // Tail-recurse for the rest of the pending requests.
                                            renderNextThumbnail(adapter);
                                        }
                                    });
    }
}
