/*
 * Builds one card element that shows an optional image, an optional side title and an optional
 * title/subtitle column inside a RelativeLayout. The presenter created in the constructor receives
 * the element config in setupView and pushes every value through the setters at the bottom of the
 * class, which only store it in fields. getView then builds the view tree once from those fields,
 * in a fixed order: container, margins, image, side title, text column. The text column positions
 * itself against the image and side title through their view ids. A tap on an enabled side title
 * turns the stored action into a runscript URI and hands it to NavEventsUtils.
 */
package com.prirero.android.cardblock.elements.mediatext;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.prirero.android.cardblock.elements.CardElementPosition;
import com.prirero.android.cardblock.elements.CardElementShape;
import com.prirero.android.cardblock.elements.CardElementType;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * View half of the media-text element: getElementType and setupView are card-element hooks, and
 * the rest implements the contract setters the presenter drives.
 */
public class MediaTextElementViewImpl extends CardElementImpl<MediaTextElementConfig> implements
        MediaTextElementContract.MediaTextView {

    /**
     * Root of the built tree; null until the first getView call, and then reused by every later
     * call.
     */
    private RelativeLayout mainContainer;
    /**
     * Outer margins in dp, set through setMargin; must be non-null before the first getView or
     * setContainerMarginEventually dereferences null.
     */
    private CardElementMargin cardElementMargin;
    /**
     * Gates addImageEventually and also decides whether the text column anchors to the image id or
     * to the parent's start edge.
     */
    private boolean isImageEnabled;

    //Text Fields
    private boolean isTitleEnabled;
    /**
     * Title text plus its look; read only by initTitle, so changes after the first getView have no
     * effect on the shown view.
     */
    private String title;
    private int titleColor;
    private int titleFontSize;
    private TextElementStyleType titleStyleType;
    /**
     * Zero means no line cap (see TITLE_TEXT_MAX_LINES_UNLIMITED); any other value caps the lines
     * and ellipsizes the end.
     */
    private int titleMaxNumOfLines;

    private boolean isSubtitleEnabled;
    private String subTitle;
    private int subTitleColor;
    private int subTitleFontSize;
    private TextElementStyleType subTitleStyleType;
    private int subTitleMaxNumOfLines;

    /**
     * The side title shows only when enabled; the second flag separately controls whether a tap
     * runs sideTitleAction.
     */
    private boolean isSideTitleEnabled;
    private boolean isSideTitleActionEnabled;
    private String sideTitle;
    /**
     * Defaults to RIGHT until the presenter calls setSideTitlePosition.
     */
    private CardElementPosition sideTitlePosition = CardElementPosition.RIGHT;
    private TextElementStyleType sideTitleStyleType;
    private int sideTitleColor;
    private int sideTitleFontSize;

    //Image Fields
    private int imageHeight;
    private int imageWidth;
    /**
     * Used as the RoundedBitmapDrawable radius as is, while width and height go through
     * ScreenUtils.pxFromDp; only values above zero round the corners, and CIRCLE shape takes
     * precedence.
     */
    private int imageCornerRadius;
    private String imageSrc;
    private int backgroundColor;
    /**
     * Defaults SQUARE and LEFT apply until the presenter sets the shape and position.
     */
    private CardElementShape imageShape = CardElementShape.SQUARE;
    private CardElementPosition imagePosition = CardElementPosition.LEFT;
    private MediaTextElementContract.MediaTextSideTitleAction sideTitleAction;

    /**
     * Sentinel compared in initSubtitle and initTitle: a max-lines value equal to zero skips
     * setMaxLines and ellipsizing.
     */
    private static final int SUBTITLE_TEXT_MAX_LINES_UNLIMITED = 0;
    private static final int TITLE_TEXT_MAX_LINES_UNLIMITED = 0;

    /**
     * Text column margins; all four are zero, so the column sits flush against its anchors.
     */
    private static final int TEXT_TOP_MARGIN_DP = 0;
    private static final int TEXT_RIGHT_MARGIN_DP = 0;
    private static final int TEXT_BOTTOM_MARGIN_DP = 0;
    private static final int TEXT_LEFT_MARGIN_DP = 0;

    //Image margin 8dp to right
    private static final int LEFT_IMAGE_TOP_MARGIN_DP = 0;
    /**
     * The only non-zero image margin: the gap on the image's right side, applied whatever the
     * image position.
     */
    private static final int LEFT_IMAGE_RIGHT_MARGIN_DP = 8;
    private static final int LEFT_IMAGE_BOTTOM_MARGIN_DP = 0;
    private static final int LEFT_IMAGE_LEFT_MARGIN_DP = 0;

    private static final int SIDETEXT_TOP_MARGIN_DP = 0;
    private static final int SIDETEXT_RIGHT_MARGIN_DP = 0;
    private static final int SIDETEXT_BOTTOM_MARGIN_DP = 0;
    private static final int SIDETEXT_LEFT_MARGIN_DP = 0;

    private PrireRoApplication prireRoApplication;
    private ImageLoader imageLoader;
    private ThemeHelper themeHelper;

    /**
     * Receives this view in its constructor and calls back into the setters during setup.
     */
    private MediaTextElementPresenterImpl mediaTextPresenter;

    /**
     * Grabs the application, image loader and theme helper singletons before creating the
     * presenter, so they are available when the presenter drives the setters.
     */
    public MediaTextElementViewImpl() throws JSONException {
        super();

        this.prireRoApplication = PrireRoApplication.getInstance();
        this.imageLoader = ImageLoader.getInstance();
        this.themeHelper = ThemeHelper.getInstance();
        this.mediaTextPresenter = new MediaTextElementPresenterImpl(this);
    }

    @Override
    public CardElementType getElementType() {
        return CardElementType.MEDIATEXT;
    }

    @Override
    public void setupView() {
        // Must run before the first getView, because getView reads only the fields that the
        // presenter fills during this call.
        mediaTextPresenter.setup(getCardElementConfig());
    }

    /**
     * Builds the tree on the first call only; later calls return the same container after
     * detaching it, so setter changes made after the first build are not shown.
     */
    @Override
    public View getView() {
        if (mainContainer != null) {
            // A View can have only one parent, so the cached container is pulled out of its old
            // parent before the caller adds it again.
            removeViewFromParentEventually();
        } else {
            // Order matters here: the container must exist before children are added, and the text
            // column is added last so its rules can refer to the image and side title ids already
            // in the container.
            initContainer();
            setContainerMarginEventually();
            addImageEventually();
            addSideTitleEventually();
            addTitleAndSubtitleEventually();
        }

        return mainContainer;
    }

    /**
     * Does nothing when the container is not attached anywhere yet.
     */
    private void removeViewFromParentEventually() {
        if (mainContainer.getParent() != null) {
            ((ViewGroup) mainContainer.getParent()).removeView(mainContainer);
        }
    }

    @VisibleForTesting
    public void initContainer() {
        // Created on the application context, not an activity context; the id is what the other
        // children's rules and tests can look up.
        mainContainer = new RelativeLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_media_text_main_layout);
        // Uses whatever backgroundColor holds at build time; with no setter call it stays 0.
        mainContainer.setBackgroundColor(backgroundColor);
    }

    @VisibleForTesting
    public void setContainerMarginEventually() {
        // LinearLayout params imply the container is expected to sit inside a LinearLayout parent;
        // width fills it and height wraps the children.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin())
        );

        mainContainer.setLayoutParams(layoutParams);
    }

    //START - Image methods
    private void addImageEventually() {
        // When the image is disabled nothing is added, and the text column falls back to aligning
        // with the parent's start edge.
        if (isImageEnabled) {
            ImageView imageView = initImage();
            mainContainer.addView(imageView);
        }
    }

    /**
     * Creates the image view, starts an asynchronous load into it and sizes and aligns it; the
     * returned view may still be empty when added.
     */
    private ImageView initImage() {
        ImageView imageView = new ImageView(prireRoApplication);
        imageView.setId(R.id.cb_media_text_image);
        imageView.setAdjustViewBounds(true);
        imageView.setCropToPadding(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Starts from the application's shared option builder and adds disk caching on top.
        DisplayImageOptions options = prireRoApplication.getImageOptionBuilder()
                .cacheOnDisk(true)
                .build();

        // The load finishes later on a callback; failure and cancellation are ignored, so the view
        // just stays without an image in those cases.
        imageLoader.displayImage(imageSrc, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) { }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // CIRCLE wins over a corner radius; if neither applies, the callback does nothing
                // and the bitmap the loader displayed stays as is.
                if (imageShape == CardElementShape.CIRCLE) {
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(prireRoApplication.getResources(), loadedImage);
                    roundedDrawable.setCircular(true);
                    ((ImageView) view).setImageDrawable(roundedDrawable);
                } else if (imageCornerRadius > 0) {
                    // Rebuilds the bitmap as a rounded drawable; for example a radius of 12 gives
                    // 12-unit rounded corners on the loaded bitmap.
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(prireRoApplication.getResources(), loadedImage);
                    roundedDrawable.setCornerRadius(imageCornerRadius);
                    imageView.setImageDrawable(roundedDrawable);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) { }
        });

        // Width and height come from the stored dp values, so both must be set before building or
        // the view is 0 by 0.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ScreenUtils.pxFromDp(prireRoApplication, imageWidth), ScreenUtils.pxFromDp(prireRoApplication, imageHeight));

        //Set image alignment
        switch (imagePosition) {
            case LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            // CENTER adds no horizontal rule, leaving the image at RelativeLayout's default
            // horizontal placement.
            case CENTER:
                break;
            case RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            // UNKNOWN and any other value fall back to left alignment, the same as LEFT.
            case UNKNOWN:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
        }

        // The image always sticks to the top of the container, while the text column is vertically
        // centred.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Margins
        layoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, LEFT_IMAGE_LEFT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, LEFT_IMAGE_TOP_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, LEFT_IMAGE_RIGHT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, LEFT_IMAGE_BOTTOM_MARGIN_DP)
        );

        // Margins come from the LEFT_IMAGE_* constants regardless of imagePosition, so a
        // right-aligned image still has its gap on its right.
        imageView.setLayoutParams(layoutParams);

        return imageView;
    }
    //END - Image methods

    //START - Sidetitle methods
    private void addSideTitleEventually() {
        // When enabled, the side title is added before the text column so the column's LEFT_OF
        // rule can resolve its id.
        if (isSideTitleEnabled) {
            TextView sideTitleTextView = initSideTitle();
            mainContainer.addView(sideTitleTextView);
        }
    }

    /**
     * Builds the side title view: text and colour, a size in sp units (TextView.setTextSize with
     * one argument), alignment, typeface, margins and an optional tap action.
     */
    private TextView initSideTitle() {
        TextView sideTitleTextView = new TextView(prireRoApplication);
        sideTitleTextView.setId(R.id.cb_media_text_sidetitle);
        sideTitleTextView.setText(this.sideTitle);
        sideTitleTextView.setTextColor(sideTitleColor);
        sideTitleTextView.setTextSize(sideTitleFontSize);

        RelativeLayout.LayoutParams sideTitleLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Same alignment mapping as the image: CENTER adds no rule, and UNKNOWN or anything else
        // aligns left.
        switch (sideTitlePosition) {
            case LEFT:
                sideTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case CENTER:
                break;
            case RIGHT:
                sideTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case UNKNOWN:
                sideTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            default:
                sideTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
        }

        // sideTitleStyleType has no default, so it must be set before building or the switch on a
        // null enum throws NullPointerException.
        switch (sideTitleStyleType) {
            case NORMAL:
                sideTitleTextView.setTypeface(sideTitleTextView.getTypeface(), Typeface.NORMAL);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), sideTitleTextView);
                break;
            case BOLD:
                sideTitleTextView.setTypeface(sideTitleTextView.getTypeface(), Typeface.BOLD);
                // Every style loads the Regular font file and varies only the weight passed to
                // setFont: BOLD and BOLD_ITALIC pass the Bold weight and ITALIC the Italic weight.
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), sideTitleTextView);
                break;
            case ITALIC:
                sideTitleTextView.setTypeface(sideTitleTextView.getTypeface(), Typeface.ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Italic.getWeight(), sideTitleTextView);
                break;
            case BOLD_ITALIC:
                sideTitleTextView.setTypeface(sideTitleTextView.getTypeface(), Typeface.BOLD_ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), sideTitleTextView);
                break;
            default:
                sideTitleTextView.setTypeface(sideTitleTextView.getTypeface(), Typeface.NORMAL);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), sideTitleTextView);
                break;
        }

        // All SIDETEXT margins are zero, so the side title sits flush with its aligned edge.
        sideTitleLayoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, SIDETEXT_LEFT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, SIDETEXT_TOP_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, SIDETEXT_RIGHT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, SIDETEXT_BOTTOM_MARGIN_DP)
        );

        sideTitleTextView.setLayoutParams(sideTitleLayoutParams);

        // With actions disabled the side title is plain text; when enabled, sideTitleAction must
        // have been set or the tap handler dereferences null.
        if (isSideTitleActionEnabled) {
            setActionClickListener(sideTitleTextView, sideTitleAction);
        }

        return sideTitleTextView;
    }

    /**
     * Installs a tap handler that reads the action path and params at tap time, not when the
     * listener is attached.
     */
    private void setActionClickListener(View actionView, final MediaTextElementContract.MediaTextSideTitleAction actionElement) {
        // Each tap builds a fresh single-element list, so repeated taps each run the action once.
        actionView.setOnClickListener(v -> {
            final ArrayList<String> actions = new ArrayList<>();

            String action = "prirero://runscript?{"
                            + "\"path\":"+ "\"" + actionElement.getActionPath() + "\","
                            + "\"params\":" + actionElement.getActionParams()
                            + "}";

            actions.add(action);

            // The list is handed to NavEventsUtils, which decides how the runscript URI is
            // executed.
            NavEventsUtils.runActions(actions);
        });
    }
    //END - Sidetitle methods


    //START - Title and Subtitle methods
    private void addTitleAndSubtitleEventually() {
        // The vertical text column is created only if at least one of title or subtitle is
        // enabled; with both disabled nothing is added.
        if (isTitleEnabled || isSubtitleEnabled) {
            // A LinearLayout inside the RelativeLayout stacks title above subtitle while the
            // RelativeLayout rules place the column as a whole.
            LinearLayout secondaryLayout = new LinearLayout(prireRoApplication);
            secondaryLayout.setId(R.id.cb_media_text_secondary_layout);
            RelativeLayout.LayoutParams relativeLayoutParams =
                    new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            if (isImageEnabled) {
                // The text sits beside the image by id, on the side facing the rest of the
                // container, which depends on initImage setting cb_media_text_image.
                if (imagePosition == CardElementPosition.RIGHT) {
                    relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.cb_media_text_image);
                } else {
                    relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.cb_media_text_image);
                }
                // Vertical centring is relative to the container, whose height wraps its tallest
                // child, usually the top-aligned image.
                relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                //No image, so align it to far left
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                // CENTER_VERTICAL is added in both branches so the column has the same vertical
                // placement with or without an image.
                relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }

            // LEFT_OF the side title keeps the column from running under the side title text.
            if (isSideTitleEnabled) {
                relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.cb_media_text_sidetitle);
            }

            // Vertical orientation is what puts the subtitle below the title instead of beside it.
            secondaryLayout.setOrientation(LinearLayout.VERTICAL);
            relativeLayoutParams.setMargins(
                    ScreenUtils.pxFromDp(prireRoApplication, TEXT_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TEXT_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TEXT_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TEXT_BOTTOM_MARGIN_DP)
            );
            secondaryLayout.setLayoutParams(relativeLayoutParams);

            // Title is added first, so when both are enabled it always sits above the subtitle.
            if (isTitleEnabled) {
                TextView titleTextView = initTitle();
                secondaryLayout.addView(titleTextView);
            }

            if (isSubtitleEnabled) {
                TextView subTitleTextView = initSubtitle();
                secondaryLayout.addView(subTitleTextView);
            }

            // Added last so its id-based rules refer to siblings already in the container.
            mainContainer.addView(secondaryLayout);
        }
    }

    /**
     * Builds the title view with its text, size in sp, colour, optional line cap and typeface.
     */
    private TextView initTitle() {
        TextView titleTextView = new TextView(prireRoApplication);
        titleTextView.setId(R.id.cb_media_text_title);
        titleTextView.setText(title);
        titleTextView.setTextSize(titleFontSize);
        titleTextView.setTextColor(titleColor);
        // For example a max of 2 caps the title at two lines and ends it with an ellipsis; 0
        // leaves it unlimited.
        if (titleMaxNumOfLines != TITLE_TEXT_MAX_LINES_UNLIMITED) {
            titleTextView.setMaxLines(titleMaxNumOfLines);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // titleStyleType must be set before building; a null value makes this switch throw
        // NullPointerException.
        switch (titleStyleType) {
            case NORMAL:
                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.NORMAL);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), titleTextView);
                break;
            case BOLD:
                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), titleTextView);
                break;
            case ITALIC:
                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Italic.getWeight(), titleTextView);
                break;
            case BOLD_ITALIC:
                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD_ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), titleTextView);
                break;
            // Unlike the subtitle and side title, the title's fallback for any other style is bold
            // with the Bold weight.
            default:
                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), titleTextView);
                break;
        }

        LinearLayout.LayoutParams titleLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextView.setLayoutParams(titleLayoutParams);
        return titleTextView;
    }

    /**
     * Built like the title, but with the subtitle fields and a normal-weight fallback style.
     */
    private TextView initSubtitle() {
        TextView subTitleTextView = new TextView(prireRoApplication);
        subTitleTextView.setId(R.id.cb_media_text_subtitle);
        subTitleTextView.setText(subTitle);
        subTitleTextView.setTextColor(subTitleColor);
        subTitleTextView.setTextSize(subTitleFontSize);
        // Same rule as the title: 0 means no cap, and any other value caps lines and ellipsizes at
        // the end.
        if (subTitleMaxNumOfLines != SUBTITLE_TEXT_MAX_LINES_UNLIMITED) {
            subTitleTextView.setMaxLines(subTitleMaxNumOfLines);
            subTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // subTitleStyleType has no default, so it must be set before building or this switch
        // throws NullPointerException.
        switch (subTitleStyleType) {
            case NORMAL:
                subTitleTextView.setTypeface(subTitleTextView.getTypeface(), Typeface.NORMAL);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), subTitleTextView);
                break;
            case BOLD:
                subTitleTextView.setTypeface(subTitleTextView.getTypeface(), Typeface.BOLD);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), subTitleTextView);
                break;
            case ITALIC:
                subTitleTextView.setTypeface(subTitleTextView.getTypeface(), Typeface.ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Italic.getWeight(), subTitleTextView);
                break;
            case BOLD_ITALIC:
                subTitleTextView.setTypeface(subTitleTextView.getTypeface(), Typeface.BOLD_ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), subTitleTextView);
                break;
            // Any other style falls back to normal with the Regular weight.
            default:
                subTitleTextView.setTypeface(subTitleTextView.getTypeface(), Typeface.NORMAL);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), subTitleTextView);
                break;
        }

        LinearLayout.LayoutParams subTitleLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subTitleTextView.setLayoutParams(subTitleLayoutParams);
        return subTitleTextView;
    }
    //END - Title and Subtitle methods

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Only stored; it takes effect when initContainer runs during the first getView.
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void setMargin(@NonNull CardElementMargin cardElementMargin) {
        // Rejects null at once, so the failure comes here and not later when getView reads the
        // margins.
        Preconditions.checkNotNull(cardElementMargin, "CardElementMargin is NULL!");

        this.cardElementMargin = cardElementMargin;
    }

    @Override public void enableImage() {
        this.isImageEnabled = true;
    }

    @Override public void disableImage() {
        this.isImageEnabled = false;
    }

    /**
     * The source string is handed to ImageLoader.displayImage as is during the first build.
     */
    @Override public void setImageSrc(@NonNull String imageSrc) {
        this.imageSrc = imageSrc;
    }

    @Override public void setImagePosition(@NonNull CardElementPosition imagePosition) {
        this.imagePosition = imagePosition;
    }

    @Override public void setImageShape(@NonNull CardElementShape imageShape) {
        this.imageShape = imageShape;
    }

    @Override public void setImageWidth(int imageWidth) {
        this.imageWidth= imageWidth;
    }

    @Override public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * The value is used as the drawable radius without dp conversion; 0 or less leaves a
     * non-circular image unrounded.
     */
    @Override public void setImageCornerRadius(int imageCornerRadius) {
        this.imageCornerRadius = imageCornerRadius;
    }

    @Override public void enableTitle() { this.isTitleEnabled = true; }

    @Override public void disableTitle() { this.isTitleEnabled = false; }

    @Override public void setTitle(@NonNull String title) { this.title = title; }

    @Override public void setTitleColor(int titleColor) { this.titleColor = titleColor; }

    @Override public void setTitleFontSize(int titleFontSize) { this.titleFontSize = titleFontSize; }

    @Override public void setTitleFontStyle(@NonNull TextElementStyleType titleStyleType) {
        this.titleStyleType = titleStyleType;
    }

    /**
     * Zero means unlimited, matching TITLE_TEXT_MAX_LINES_UNLIMITED checked in initTitle.
     */
    @Override
    public void setTitleMaxNumOfLines(int titleMaxNumOfLines) {
        this.titleMaxNumOfLines = titleMaxNumOfLines;
    }

    @Override public void setSideTitle(@NonNull String sideTitle) { this.sideTitle = sideTitle; }

    @Override public void setSideTitleFontStyle(@NonNull TextElementStyleType sideTitleStyleType) {
        this.sideTitleStyleType = sideTitleStyleType;
    }

    @Override public void enableSideTitle() { this.isSideTitleEnabled = true; }

    @Override public void disableSideTitle() { this.isSideTitleEnabled = false; }

    @Override public void setSideTitleColor(int sideTitleColor) { this.sideTitleColor = sideTitleColor; }

    @Override public void setSideTitleFontSize(int sideTitleFontSize) { this.sideTitleFontSize = sideTitleFontSize; }

    @Override
    public void setSideTitlePosition(@NonNull CardElementPosition sideTitlePosition) {
        this.sideTitlePosition = sideTitlePosition;
    }

    /**
     * Only marks the side title as clickable; the action itself comes from setSideTitleAction and
     * is read when tapped.
     */
    @Override public void enableSideTitleAction() { this.isSideTitleActionEnabled = true; }

    @Override public void disableSideTitleAction() { this.isSideTitleActionEnabled = false; }

    @Override
    public void setSideTitleAction(@NonNull MediaTextElementContract.MediaTextSideTitleAction sideTitleAction) {
        this.sideTitleAction = sideTitleAction;
    }

    @Override public void enableSubtitle() { this.isSubtitleEnabled = true; }

    @Override public void disableSubtitle() { this.isSubtitleEnabled = false; }

    @Override public void setSubTitle(@NonNull String subtitle) { this.subTitle = subtitle; }

    @Override public void setSubTitleColor(int subtitleColor) { this.subTitleColor = subtitleColor; }

    @Override public void setSubTitleFontSize(int subtitleFontSize) { this.subTitleFontSize = subtitleFontSize; }

    @Override public void setSubTitleFontStyle(@NonNull TextElementStyleType subtitleStyleType) {
        this.subTitleStyleType = subtitleStyleType;
    }

    /**
     * Zero means unlimited, matching SUBTITLE_TEXT_MAX_LINES_UNLIMITED checked in initSubtitle.
     */
    @Override public void setSubTitleMaxNumOfLines(int subTitleMaxNumOfLines) {
        this.subTitleMaxNumOfLines = subTitleMaxNumOfLines;
    }
}
