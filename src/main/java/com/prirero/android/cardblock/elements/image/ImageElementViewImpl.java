/*
 * Builds and keeps the Android view for an image card element: a FrameLayout holding an optional
 * image loaded from a URL through Universal Image Loader, and an optional strip of title and
 * subtitle text laid over its bottom edge. The constructor creates a presenter with this view;
 * setupView hands the element config to that presenter, and the setters it can reach only store
 * values in fields. On its first call, getView reads those fields to build the container, set its
 * margins, add the image and add the text strip, in that order. Later calls return the same
 * container, so values must be set before the first getView.
 */
package com.prirero.android.cardblock.elements.image;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementType;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.ScreenUtils;

public class ImageElementViewImpl extends CardElementImpl<ImageElementConfig>
        implements ImageElementContract.ImageElementView {

    /**
     * Application-wide singletons fetched once in the constructor; the application object also
     * serves as the Context for every view created here.
     */
    private PrireRoApplication prireRoApplication;
    private ImageLoader imageLoader;
    private ThemeHelper themeHelper;
    private ImageElementContract.ImageElementPresenter imageElementPresenter;
    private FrameLayout mainContainer;
    private LinearLayout imageLayoutPlaceHolder;
    /**
     * Defaults to false, so no ImageView is added unless enableImage runs before the first
     * getView.
     */
    private boolean isImageEnabled = false;
    private String imageSrc;
    private int imageWidth;
    private int imageHeight;
    private int imageCornerRadius;
    /**
     * Both texts start empty, not null, so the isEmpty checks in addOverlayTextEventually work
     * even if their setters are never called.
     */
    private String overlayTitle = "";
    private String overlaySubtitle = "";
    private int titleFontSize;
    private int titleFontColor;
    private TextElementStyleType titleFontStyle;
    private boolean isOverlayTitleEnabled;
    /**
     * Compared against TITLE_TEXT_MAX_LINES_UNLIMITED; any other value caps the title's line
     * count.
     */
    private int maxNumOfLines;
    private boolean isOverlaySubtitleEnabled;
    private int subtitleFontSize;
    private int subtitleFontColor;
    private TextElementStyleType subtitleFontStyle;
    /**
     * A packed ARGB color int used as the text strip's background, so its alpha byte sets how much
     * of the image shows through.
     */
    private int overlayColorAndOpacity;
    private int backgroundColor;
    private CardElementMargin cardElementMargin;

    private static final int TITLE_TEXT_LEFT_MARGIN_DP = 16;
    /**
     * Title and subtitle margins are in dp. The title's bottom 4 plus the subtitle's top 4 leave 8
     * dp between the two lines, matching the 8 dp above the title and below the subtitle.
     */
    private static final int TITLE_TEXT_TOP_MARGIN_DP = 8;
    private static final int TITLE_TEXT_RIGHT_MARGIN_DP = 16;
    private static final int TITLE_TEXT_BOTTOM_MARGIN_DP = 4;

    private static final int SUBTITLE_TEXT_LEFT_MARGIN_DP = 16;
    private static final int SUBTITLE_TEXT_TOP_MARGIN_DP = 4;
    private static final int SUBTITLE_TEXT_RIGHT_MARGIN_DP = 16;
    private static final int SUBTITLE_TEXT_BOTTOM_MARGIN_DP = 8;

    /**
     * Sentinel for "no line limit"; a max-lines value equal to it skips setMaxLines and
     * ellipsizing.
     */
    private static final int TITLE_TEXT_MAX_LINES_UNLIMITED = 0;

    public ImageElementViewImpl() {
        prireRoApplication = PrireRoApplication.getInstance();
        imageLoader = ImageLoader.getInstance();
        themeHelper = ThemeHelper.getInstance();
        // The presenter gets this view so it can configure it through the ImageElementView
        // setters.
        imageElementPresenter = new ImageElementPresenterImpl(this);
    }

    @Override
    public View getView() {
        // The container is built only once. A later call detaches it from its current parent so
        // the caller can add it again without the "child already has a parent" error, but changed
        // settings are not rebuilt.
        if (mainContainer != null) {
            removeViewFromParentEventually();
        } else {
            // Order matters: initContainer must run first because every following step reads or
            // adds to mainContainer.
            initContainer();
            setContainerMarginEventually();
            addImageEventually();
            addOverlayTextEventually();
        }
        return mainContainer;
    }

    /**
     * Only a ViewGroup parent is expected here; the cast is needed because getParent returns a
     * ViewParent.
     */
    private void removeViewFromParentEventually() {
        if (mainContainer.getParent() != null) {
            ((ViewGroup) mainContainer.getParent()).removeView(mainContainer);
        }
    }

    @VisibleForTesting
    public void initContainer() {
        mainContainer = new FrameLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_image_main_layout);
    }

    /**
     * Must run after initContainer. cardElementMargin must already be set through setMargin,
     * because its four dp values are converted to pixels here.
     */
    @VisibleForTesting
    public void setContainerMarginEventually() {
        // LinearLayout params mean these margins take effect when the container's parent is a
        // LinearLayout.
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        containerLayoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin()));

        mainContainer.setLayoutParams(containerLayoutParams);
    }

    private void addImageEventually() {
        // The image is added before the text strip, so in the FrameLayout the strip is drawn on
        // top of it.
        if (isImageEnabled) {
            ImageView imageView = initImage();
            mainContainer.addView(imageView);
        }
    }

    private ImageView initImage() {
        ImageView imageView = new ImageView(prireRoApplication);
        imageView.setId(R.id.cb_image_image);

        // CENTER_CROP scales the bitmap until it covers the full-width, fixed-height box and crops
        // the rest. For example, an 800x800 bitmap in a 1080x540 px box is scaled by max(1080/800,
        // 540/800) = 1.35 to 1080x1080, and 270 px are cut from the top and from the bottom.
        imageView.setAdjustViewBounds(true);
        imageView.setCropToPadding(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The width always fills the container; only the height comes from configuration, given in
        // dp and converted to pixels.
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.pxFromDp(prireRoApplication, imageHeight));

        imageLayoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageLayoutParams);

        // Load the image without disk or memory caching.
        DisplayImageOptions displayImageOptions = prireRoApplication.getImageOptionBuilder()
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .build();

        // Loading is asynchronous, so the ImageView is returned and attached before the bitmap
        // arrives; the listener only adds work once loading completes.
        imageLoader.displayImage(imageSrc, imageView, displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                //Nothing to do only when image was loaded.
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                //Nothing to do only when image was loaded.
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Rounding applies only for a positive radius; with zero or a negative radius the
                // loader's own display of the bitmap is left unchanged. The radius goes to
                // setCornerRadius as is, without the dp conversion used for the height.
                if (imageCornerRadius > 0) {
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory
                            .create(prireRoApplication.getResources(), loadedImage);
                    roundedDrawable.setCornerRadius(imageCornerRadius);
                    imageView.setImageDrawable(roundedDrawable);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                //Nothing to do only when image was loaded.
            }
        });

        return imageView;
    }

    private void addOverlayTextEventually() {
        // The strip is added when either text is non-empty, even if both enable flags are off; in
        // that case it shows only its background color.
        if (!overlayTitle.isEmpty() || !overlaySubtitle.isEmpty()) {
            LinearLayout textLayout = initTextLayout();
            mainContainer.addView(textLayout);
        }
    }

    private LinearLayout initTextLayout() {
        LinearLayout textContainerLinearLayout = new LinearLayout(prireRoApplication);
        textContainerLinearLayout.setId(R.id.cb_image_text_layout);
        FrameLayout.LayoutParams textContainerLayoutParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Bottom gravity pins the strip to the lower edge of the FrameLayout, over the image.
        textContainerLayoutParams.gravity = Gravity.BOTTOM;
        textContainerLinearLayout.setLayoutParams(textContainerLayoutParams);
        textContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
        textContainerLinearLayout.setBackgroundColor(overlayColorAndOpacity);

        if (isOverlayTitleEnabled) {
            TextView overlayTitleTextView = new TextView(prireRoApplication);
            overlayTitleTextView.setId(R.id.cb_image_title_text);
            overlayTitleTextView.setText(overlayTitle);
            overlayTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
            overlayTitleTextView.setTextColor(titleFontColor);
            // setTextSize with a plain number uses scaled-pixel units.
            overlayTitleTextView.setTextSize(titleFontSize);

            // For example, a value of 2 limits the title to two lines and ends it with an
            // ellipsis, while 0 lets it wrap freely.
            if (maxNumOfLines != TITLE_TEXT_MAX_LINES_UNLIMITED) {
                overlayTitleTextView.setMaxLines(maxNumOfLines);
                overlayTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            }

            // titleFontStyle must be set whenever the title is enabled, since switching on a null
            // enum throws. In every case the style bit is applied first and the theme font call
            // follows. Each case passes the Regular font file path and varies only the weight
            // argument.
            switch (titleFontStyle) {
                case NORMAL:
                    overlayTitleTextView.setTypeface(overlayTitleTextView.getTypeface(), Typeface.NORMAL);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Regular.getWeight(), overlayTitleTextView);
                    break;
                case BOLD:
                    overlayTitleTextView.setTypeface(overlayTitleTextView.getTypeface(), Typeface.BOLD);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Bold.getWeight(), overlayTitleTextView);
                    break;
                case ITALIC:
                    overlayTitleTextView.setTypeface(overlayTitleTextView.getTypeface(), Typeface.ITALIC);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Italic.getWeight(), overlayTitleTextView);
                    break;
                case BOLD_ITALIC:
                    overlayTitleTextView.setTypeface(overlayTitleTextView.getTypeface(), Typeface.BOLD_ITALIC);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Bold.getWeight(), overlayTitleTextView);
                    break;
                default:
                    overlayTitleTextView.setTypeface(overlayTitleTextView.getTypeface(), Typeface.NORMAL);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Regular.getWeight(), overlayTitleTextView);
                    break;
            }

            // These are LinearLayout params because the text views sit inside the vertical text
            // layout, not directly in the FrameLayout.
            LinearLayout.LayoutParams overlayTitleTextLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            overlayTitleTextLayoutParams.setMargins(
                    ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_BOTTOM_MARGIN_DP));
            overlayTitleTextView.setLayoutParams(overlayTitleTextLayoutParams);

            textContainerLinearLayout.addView(overlayTitleTextView);
        }

        // Subtitle building mirrors the title, except that it has no max-lines setting and always
        // sets end ellipsizing.
        if (isOverlaySubtitleEnabled) {
            TextView overlaySubtitleTextView = new TextView(prireRoApplication);
            overlaySubtitleTextView.setId(R.id.cb_image_subtitle_text);
            overlaySubtitleTextView.setText(overlaySubtitle);
            overlaySubtitleTextView.setGravity(Gravity.CENTER_VERTICAL);
            overlaySubtitleTextView.setTextColor(subtitleFontColor);
            overlaySubtitleTextView.setTextSize(subtitleFontSize);
            overlaySubtitleTextView.setEllipsize(TextUtils.TruncateAt.END);

            // subtitleFontStyle must be non-null here when the subtitle is enabled, for the same
            // reason as the title switch.
            switch (subtitleFontStyle) {
                case NORMAL:
                    overlaySubtitleTextView.setTypeface(overlaySubtitleTextView.getTypeface(), Typeface.NORMAL);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Regular.getWeight(), overlaySubtitleTextView);
                    break;
                case BOLD:
                    overlaySubtitleTextView.setTypeface(overlaySubtitleTextView.getTypeface(), Typeface.BOLD);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Bold.getWeight(), overlaySubtitleTextView);
                    break;
                case ITALIC:
                    overlaySubtitleTextView.setTypeface(overlaySubtitleTextView.getTypeface(), Typeface.ITALIC);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Italic.getWeight(), overlaySubtitleTextView);
                    break;
                case BOLD_ITALIC:
                    overlaySubtitleTextView.setTypeface(overlaySubtitleTextView.getTypeface(), Typeface.BOLD_ITALIC);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Bold.getWeight(), overlaySubtitleTextView);
                    break;
                default:
                    overlaySubtitleTextView.setTypeface(overlaySubtitleTextView.getTypeface(), Typeface.NORMAL);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Regular.getWeight(), overlaySubtitleTextView);
                    break;
            }

            LinearLayout.LayoutParams overlaySubtitleTextLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            overlaySubtitleTextLayoutParams.setMargins(
                    ScreenUtils.pxFromDp(prireRoApplication, SUBTITLE_TEXT_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, SUBTITLE_TEXT_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, SUBTITLE_TEXT_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, SUBTITLE_TEXT_BOTTOM_MARGIN_DP));
            overlaySubtitleTextView.setLayoutParams(overlaySubtitleTextLayoutParams);

            textContainerLinearLayout.addView(overlaySubtitleTextView);
        }

        return textContainerLinearLayout;
    }

    @Override
    public CardElementType getElementType() {
        return CardElementType.IMAGE;
    }

    @Override
    public void setupView() {
        // Passes the config held by the base class to the presenter; run it before getView, since
        // getView only reads the fields that the setters fill.
        imageElementPresenter.setup(getCardElementConfig());
    }

    @Override
    public void enableImage() {
        isImageEnabled = true;
    }

    @Override
    public void disableImage() {
        isImageEnabled = false;
    }

    @Override
    public void setImageSrc(@NonNull String imageSrc) {
        this.imageSrc = imageSrc;
    }

    @Override
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    @Override
    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    @Override
    public void setImageCornerRadius(int imageCornerRadius) {
        this.imageCornerRadius = imageCornerRadius;
    }

    @Override
    public void setOverlayTitle(@NonNull String overlayText) {
        this.overlayTitle = overlayText;
    }

    @Override
    public void setOverlayTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    /**
     * Fails fast with a NullPointerException carrying this message instead of failing later in the
     * style switch during getView.
     */
    @Override
    public void setOverlayTitleFontStyle(@NonNull TextElementStyleType titleFontStyle) {
        Preconditions.checkNotNull(titleFontStyle, "TitleFontStyle is NULL!");
        this.titleFontStyle = titleFontStyle;
    }

    @Override
    public void setOverlayTitleFontColor(int titleFontColor) {
        this.titleFontColor = titleFontColor;
    }

    /**
     * Pass TITLE_TEXT_MAX_LINES_UNLIMITED (0) to leave the title unlimited.
     */
    @Override
    public void setOverlayTitleMaxNumOfLines(int maxNumOfLines) {
        this.maxNumOfLines = maxNumOfLines;
    }

    @Override
    public void enableOverlayTitle() {
        isOverlayTitleEnabled = true;
    }

    @Override
    public void disableOverlayTitle() {
        isOverlayTitleEnabled = false;
    }

    @Override
    public void enableOverlaySubtitle() {
        isOverlaySubtitleEnabled = true;
    }

    @Override
    public void disableOverlaySubtitle() {
        isOverlaySubtitleEnabled = false;
    }

    @Override
    public void setOverlaySubtitle(@NonNull String overlaySubtitle) {
        this.overlaySubtitle = overlaySubtitle;
    }

    @Override
    public void setOverlaySubtitleFontSize(int subtitleFontSize) {
        this.subtitleFontSize = subtitleFontSize;
    }

    @Override
    public void setOverlaySubtitleFontStyle(@NonNull TextElementStyleType subtitleFontStyle) {
        Preconditions.checkNotNull(subtitleFontStyle, "SubtitleFontStyle is NULL!");
        this.subtitleFontStyle = subtitleFontStyle;
    }

    @Override
    public void setOverlaySubtitleFontColor(int subtitleFontColor) {
        this.subtitleFontColor = subtitleFontColor;
    }

    /**
     * Expects a color int with an alpha channel, for example a semi-transparent black, so the
     * image stays visible under the text.
     */
    @Override
    public void setOverlayColorAndOpacity(int overlayColorAndOpacity) {
        this.overlayColorAndOpacity = overlayColorAndOpacity;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Required before the first getView, which dereferences this object to compute the container
     * margins.
     */
    @Override
    public void setMargin(@NonNull CardElementMargin cardElementMargin) {
        this.cardElementMargin = cardElementMargin;
    }
}
