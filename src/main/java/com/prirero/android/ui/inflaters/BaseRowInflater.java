package com.prirero.android.ui.inflaters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.google.common.base.Strings;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.tasks.precalculaterows.RowsDataCalculator;
import com.prirero.android.ui.elements.gif.Imager;
import com.prirero.android.ui.elements.gif.ScaleMode;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public abstract class BaseRowInflater<H extends BaseRowInflater.BaseRowViewHolder, I extends BaseRowInfo> {

    /**
     * Rough per-line character budget; a TextView with 3 max lines keeps at most 450 characters.
     */
    private final static int MAX_CHARS_SINGLELINE = 150;
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final ThemeHelper mThemeHelper = ThemeHelper.getInstance();

    protected final static String TAG = BaseRowInflater.class.getSimpleName();
    /**
     * Click listeners are only attached for views built by fetchView or fetchCachedView; adapter
     * rows stay without them.
     */
    private boolean clickListenersActive = false;
    protected Context context = PrireRoApplication.getInstance();
    private JsonNode navThemeDirectives;
    private RowRenderType rowRenderType;
    protected RenderableNavDoc navDoc;

    @Nullable
    public static BaseRowInflater getInflater(RowNavDoc navDoc) {
        return navDoc.getInflater();
    }

    /**
     * Inflate and theme view with data fetched from async source as child of parent. Use for inflating views for NavDocs not part
     * of adapter. For example sub nav docs.
     */
    public ViewGroup fetchView(final JsonNode directives) {
        // The container is returned empty and filled later on the main thread once the source has
        // loaded, so callers must not expect children right away.
        final ViewGroup dataViewContainer = inflateContainerView(context);
        navThemeDirectives = directives;
        clickListenersActive = true;
        // Rows are computed off the source items and bound on the main thread; an empty source
        // hides the container.
        navDoc.getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List sourceItems) {
                //noinspection unchecked
                new RowsDataCalculator<>(getNavDoc(), sourceItems)
                        .getRowInfos()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(baseRowInfos -> setupDataViews(dataViewContainer, baseRowInfos));
            }
        });
        return dataViewContainer;
    }

    /**
     * Inject the view inflated from cache to refresh the data and bind data views.
     */
    public View fetchCachedView(final ViewGroup dataViewContainer, final JsonNode directives) {
        // Same flow as fetchView, but reuses children already present in the given container and
        // removes any beyond the new item count.
        navThemeDirectives = directives;
        clickListenersActive = true;
        navDoc.getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List sourceItems) {
                //noinspection unchecked
                new RowsDataCalculator<>(getNavDoc(), sourceItems)
                        .getRowInfos()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(baseRowInfos -> setupDataViews(dataViewContainer, baseRowInfos));
            }
        });
        return dataViewContainer;
    }


    public void initConvertedViewForAdapter(I data, View convertView) {
        // Override in subclass to make additional view adjust per inflater
    }

    /**
     * Keep the given directives and inflate the view for a row of a plain list adapter as child of the container.
     */
    public View fetchViewForAdapter(ViewGroup container, JsonNode directives) {
        navThemeDirectives = directives;
        return inflateView(container);
    }

    /**
     * Inflate the view for a row of a plain list adapter based on the given render type as child of the container.
     */
    public View fetchViewForAdapter(ViewGroup container, JsonNode directives, RowRenderType renderType) {
        // The directives argument is not stored here, unlike the two-argument overload, so theming
        // uses whatever directives were set before.
        return inflateView(container, renderType.getResourceId());
    }

    public Context getContext() {
        return context;
    }

    public RenderableNavDoc getNavDoc() {
        return navDoc;
    }

    public ThemeHelper getThemeHelper() {
        return mThemeHelper;
    }

    private ViewGroup inflateContainerView(Context ctx) {
        LinearLayout view = new LinearLayout(ctx);
        ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(p);
        return view;
    }

    public View inflateView(ViewGroup parent) {
        int layout = getRowRenderType().getResourceId();
        return inflateView(parent, layout);
    }

    private View inflateView(ViewGroup parent, int layout) {
        return inflateView(layout, parent);
    }

    /**
     * Inflates without attaching to the container so the caller decides where the view is added.
     */
    protected View inflateView(int layout, ViewGroup container) {
        return LayoutInflater.from(context)
                .inflate(layout, container, false);
    }

    public void init(RenderableNavDoc doc, RowRenderType rowRenderType) {
        this.navDoc = doc;
        this.rowRenderType = rowRenderType;
    }

    /**
     * Setup list item views using normal views initialize using the id of layout directly (no css)
     *
     * @param view the view containing the normal views
     */
    public H createViewHolder(View view) {
        @SuppressWarnings("unchecked") BaseRowViewHolder viewHolderItem = new BaseRowViewHolder(view);
        //noinspection unchecked
        return (H) viewHolderItem;
    }

    /**
     * Set the data content of the view based on provided data.
     */
    public void setupViews(H viewHolder, final I data) {
        setupTextView(data.title, viewHolder.titleView);
        setupTextView(data.subtitle, viewHolder.subtitleView);
        setupBadgeTextView(data.badge, viewHolder.badgeView);

        String iconUrl = Strings.nullToEmpty(data.img);
        String placeholderUrl = Strings.nullToEmpty(data.placeHolder);
        // When an active event exists, a url ending with that event's database name and a slash is
        // treated as no image.
        if (mApp.getActiveEvent() != null && iconUrl.endsWith(PrireRoApi.getEventLocalDatabaseName(mApp.getActiveEvent()) + "/")) // Image url points to the database root without a file
            iconUrl = null;

        // The image view is passed both as the target and as the view whose visibility is restored
        // after a successful load.
        loadAndScaleImage(iconUrl, viewHolder.imageView, viewHolder.imageView, data, placeholderUrl);

        if (clickListenersActive)
            setViewClickListeners(data.rawData, viewHolder.itemView);

        // Forces visibility back on, since an earlier failed image load may have left parts of a
        // recycled row invisible.
        viewHolder.itemView.setVisibility(View.VISIBLE);
    }

    private void setupTextView(String text, TextView textView) {
        if (textView != null) {
            // Empty text or a view with no max lines hides the view with INVISIBLE, keeping its
            // space in the layout.
            if (!Strings.isNullOrEmpty(text) && textView.getMaxLines() > 0) {

                int maxChars = textView.getMaxLines() * MAX_CHARS_SINGLELINE;

                // Crude estimation of the amount of text that fits in the TextView; longer text is cut and ellipsized.
                if (maxChars > 0 && text.length() > maxChars) {
                    text = text.substring(0, maxChars);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                }

                textView.setText(text);
                textView.setVisibility(View.VISIBLE);

            } else {
                textView.setVisibility(View.INVISIBLE);
            }
            // Runs in both branches, so a hidden view gets the null or empty text as its
            // description.
            textView.setContentDescription(text);
        }
    }

    private void setupBadgeTextView(String text, TextView badgeTextView) {
        if (badgeTextView != null) {
            if (text == null || text.isEmpty()) {
                badgeTextView.setVisibility(View.INVISIBLE);
            } else {
                // A badge that is not numeric or equals zero is hidden; a value such as "3.7"
                // shows as "3" because intValue truncates.
                Float badgeNumber = CouchTyper.toFloat(text);
                if (badgeNumber != null && badgeNumber != 0) {
                    String badgeNumberWithoutFloatingPoint = String.valueOf(badgeNumber.intValue());
                    badgeTextView.setText(badgeNumberWithoutFloatingPoint);
                    badgeTextView.setVisibility(View.VISIBLE);
                } else {
                    badgeTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Load image and scale based on scale mode. Nothing is loaded if iconView is not provided.
     */
    protected void loadAndScaleImage(final String imageUrl, final ImageView iconView, final View viewToAdjust, final I data,
            final String placeholderUrl) {
        // With neither an image nor a placeholder, the bitmap is cleared so a recycled view shows
        // no stale image.
        if (Strings.isNullOrEmpty(imageUrl) && Strings.isNullOrEmpty(placeholderUrl)) {
            // There is no image url and there is no place holder so empty the image
            if (iconView != null) {
                iconView.setImageBitmap(null);
            }

        } else if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
            // The no_placeholder tag is set once a placeholder load has failed on this view and is
            // never cleared here, so later binds skip the placeholder.
            if (iconView.getTag(R.id.no_placeholder) != null) {
                // Placeholder known to be unavailable, load the image straight away
                iconView.setImageBitmap(null); // Don't show an image when fetching new one
                loadImage(imageUrl, iconView, viewToAdjust, data, true);

            } else {

                // Show the placeholder first, then load the actual image
                Imager.cancelDisplayTask(iconView);
                // Any pending load on the view is cancelled first so a slower earlier request
                // cannot overwrite this row's image.
                Imager.displayImage(placeholderUrl, iconView, new Imager.PrireRoLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, ImageView imageView) {
                        // Placeholder not found hide it and load image
                        if (!Strings.isNullOrEmpty(imageUrl)) {
                            iconView.setImageBitmap(null);
                            iconView.setTag(R.id.no_placeholder, Boolean.valueOf(true));
                            loadImage(imageUrl, iconView, viewToAdjust, data, false); // Don't present an image when fetching
                            // new one
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, ImageView imageView, Bitmap loadedImage,
                            GifAnimationDrawable loadedGif) {
                        if (!Strings.isNullOrEmpty(imageUrl)) {
                            // The real image loads only after the placeholder finished, so
                            // placeholder and image never race for the view.
                            loadImage(imageUrl, iconView, viewToAdjust, data, true);
                        }
                    }
                });
            }
        }
    }

    private void loadImage(final String imageUrl, final ImageView iconView, final View viewToAdjust, final I data,
            final Boolean placeHolderPresent) {
        // Only load when the url is not the currently loaded image, otherwise force a layout.
        if (!Imager.isUrlLoaded(iconView, imageUrl)) {
            ScaleMode scaleMode = data.imageScaleMode;
            // An ASPECT_FILL image in a wrap-content height view keeps its current scale type.
            if (iconView.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT || scaleMode != ScaleMode.ASPECT_FILL) {
                iconView.setScaleType(scaleMode.getImageViewScaleType());
            }

            RowRenderType rowRenderType = navDoc.getRowRenderType();
            // Bounds follow the image's aspect ratio only for full image and banner rows that fit
            // or leave the scale mode undefined.
            iconView.setAdjustViewBounds(
                    (rowRenderType == RowRenderType.FullImageRow || rowRenderType == RowRenderType.BannerRow) &&
                            (scaleMode == ScaleMode.ASPECT_FIT || scaleMode == ScaleMode.UNDEFINED));

            Imager.displayImage(imageUrl, iconView, new Imager.PrireRoLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, ImageView imageView) {
                    // With a placeholder shown, a failed load leaves the placeholder visible
                    // instead of blanking the view.
                    if (!placeHolderPresent) {
                        iconView.setImageDrawable(null);
                        iconView.setVisibility(View.INVISIBLE); // Force invisible on row invalidation
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, ImageView imageView, Bitmap loadedImage,
                        GifAnimationDrawable loadedGif) {
                    viewToAdjust.setVisibility(View.VISIBLE);
                }
            });

        } else {
            // Force relayout so the already loaded image displays immediately
            //noinspection deprecation
            iconView.getViewTreeObserver().dispatchOnGlobalLayout();
        }
    }

    protected JsonNode getNavThemeDirectives() {
        // Returns MissingNode rather than null so theme lookups can read paths without null
        // checks.
        return (navThemeDirectives != null) ? navThemeDirectives : MissingNode.getInstance();
    }

    protected JsonNode getRowDirectives() {
        // now retrieve the directives for the appropriate views
        EventTheme currentTheme = mThemeHelper.getEventTheme();
        return currentTheme.getRow(
                getRowRenderType(),
                getNavThemeDirectives(),
                navDoc.getRowThemeOverride()
        );
    }

    /**
     * Iterate over data and bind to previously inflated views
     */
    @SuppressWarnings("unchecked")
    private void setupDataViews(ViewGroup container, List<I> sourceItems) {
        // GONE rather than INVISIBLE so an empty source takes no space.
        container.setVisibility((sourceItems.isEmpty() ? View.GONE : View.VISIBLE));
        // loop over data and perform setupview and setupData on each
        BaseRowInfo baseRowInfo; // will be casted to what it is
        BaseRowViewHolder viewHolderItem;
        for (int i = 0; i < sourceItems.size(); i++) {
            baseRowInfo = sourceItems.get(i);
            View viewToSetup = container.getChildAt(i);
            if (viewToSetup == null) {
                // New children are added in order, so child i always matches item i.
                viewToSetup = inflateView(container);
                container.addView(viewToSetup);
                viewHolderItem = createViewHolder(viewToSetup);

            } else {
                viewHolderItem = createViewHolder(viewToSetup);
                // Reused views are themed before and after setupViews; new views only after.
                themeView((H) viewHolderItem, (I) baseRowInfo);
            }

            setupViews((H) viewHolderItem, (I) baseRowInfo);
            themeView((H) viewHolderItem, (I) baseRowInfo);
        }
        // remove extra views
        for (int i = container.getChildCount() - 1; i > sourceItems.size() - 1; i--) {
            container.removeViewAt(i);
        }
    }

    /**
     * Adjust navigational directives
     */
    public void setThemeDirectives(JsonNode directives) {
        this.navThemeDirectives = directives;
    }

    /**
     * Set the click supported event(s) for the view by iterating over each row nav event specification
     */
    protected void setViewClickListeners(final RenderValues mappingValues, View view) {
        final Context ctx = view.getContext();
        view.setOnClickListener(v -> {
            // The event specs are read at click time, so changes to the nav doc after binding
            // apply.
            List<NavEvent> navEventSpecs = navDoc.getNavEventSpecs();
            NavEventsUtils.runEvents(navEventSpecs, mappingValues, ctx);
        });
    }

    public void themeView(H viewHolder, I data) {
        // Theme the background
        JsonNode currentRowDirectives = getRowDirectives();

        // Every optional sub view is themed only when the layout has it; the background is always
        // themed.
        Themer.themeBackgroundView(viewHolder.itemView, currentRowDirectives); // rowView is the background of the row
        if (viewHolder.titleView != null) {
            Themer.themeTextView("title", viewHolder.titleView, currentRowDirectives);
        }
        if (viewHolder.subtitleView != null) {
            Themer.themeTextView("subtitle", viewHolder.subtitleView, currentRowDirectives);
        }
        if (viewHolder.badgeView != null) {
            Themer.themeTextView("badge", viewHolder.badgeView, currentRowDirectives);
        }
        if (viewHolder.arrow != null) {
            Themer.themeArrow("list_row", viewHolder.arrow, currentRowDirectives);
        }
        if (viewHolder.imageView != null) {
            Themer.themeImageView("image_view", viewHolder.imageView, currentRowDirectives);
        }
    }

    protected RowRenderType getRowRenderType() {
        return rowRenderType;
    }

    /**
     * Base class to define view holder. Usage:
     * <pre>
     * public class CustomViewHolder extends BaseRowViewHolder {
     *     public TextView subtitleView;
     *     public CustomViewHolder(View rowView) {
     *         super(rowView);
     *         subtitleView = rowView.findViewById(R.id.subtitle);
     *     }
     * }
     * </pre>
     */
    public static class BaseRowViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public TextView titleView;
        public ImageView imageView;
        public TextView subtitleView;
        public TextView badgeView;
        public ImageView arrow;
        public ImageView backgroundImage;
        public View backgroundOverlay;

        /**
         * Every lookup returns null when the layout lacks that id, and the callers above check for
         * null.
         */
        public BaseRowViewHolder(View rowView) {
            super(rowView);

            itemView = rowView;
            // Default views id's from base row layout. Override/assign these views from subclass or ignore if not needed.
            titleView = rowView.findViewById(R.id.title);
            imageView = rowView.findViewById(R.id.image);
            subtitleView = rowView.findViewById(R.id.subtitle);
            badgeView = rowView.findViewById(R.id.badge);
            arrow = rowView.findViewById(R.id.image_arrow);
            backgroundImage = rowView.findViewById(R.id.backgroundImage);
            backgroundOverlay = rowView.findViewById(R.id.backgroundOverlay);
        }
    }
}
