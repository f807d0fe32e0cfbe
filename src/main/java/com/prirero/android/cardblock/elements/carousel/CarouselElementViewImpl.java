/*
 * Builds an Android carousel card element: a RelativeLayout with an optional header row (title and
 * detail label) above an optional horizontal pager of child card blocks. setupView passes the
 * element config to a presenter that was built with a reference to this view. The contract's
 * setter and enable/disable methods only store values in fields. getView reads those fields once,
 * on its first call, to build the view tree. So the fields must be set before that first call, and
 * later changes are not applied to a tree that is already built.
 */
package com.prirero.android.cardblock.elements.carousel;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.ui.elements.PagerContainer;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the carousel view side of the contract: fields filled through setters, then a build
 * step driven by getView.
 */
public class CarouselElementViewImpl extends CardElementImpl<CarouselElementConfig>
        implements CarouselElementContract.CarouselElementView {

    /**
     * Starts as an empty list, so if setChilds is never called the pager gets no pages.
     */
    private List<CardBlockInfo> cardBlockInfos = new ArrayList<>();
    /**
     * Rebuilt from cardBlockInfos by initBlockCreators each time the adapter is set, and handed to
     * the pager adapter.
     */
    private ArrayList<CardBlockCreator> blockCreators = new ArrayList<>();
    private CarouselElementPagerAdapter carouselElementPagerAdapter;

    /**
     * Stays null until the first getView; getView uses a non-null value as the sign that the tree
     * is already built.
     */
    private RelativeLayout mainContainer;

    /**
     * Must be set before getView when the title is enabled, because a switch on a null enum throws
     * NullPointerException.
     */
    private TextElementStyleType titleFontStyle;
    private int titleFontColor;
    private String title;
    private boolean isTitleEnabled;
    private int titleFontSize;

    /**
     * Read only when the detail label is clicked, not when the listener is attached.
     */
    private CarouselElementContract.CarouselDetailAction detailAction;

    /**
     * Must be set before getView when the detail is enabled, for the same null-switch reason as
     * titleFontStyle.
     */
    private TextElementStyleType detailLabelFontStyle;
    private int detailLabelFontColor;
    private String detailLabel;
    private boolean isDetailEnabled;
    private boolean isDetailActionEnabled;
    private int detailLabelFontSize;

    private int backgroundColor;
    /**
     * getView dereferences this unconditionally, so setMargin must be called before the first
     * getView.
     */
    private CardElementMargin cardElementMargin;

    /**
     * Not used by this class itself; passed to the pager adapter along with childHeight.
     */
    private double childWeight;
    /**
     * Height in dp. A value above zero gives the pager a fixed height; zero or less lets it wrap
     * its content.
     */
    private int childHeight;
    private boolean isPagerContainerEnabled;
    private PrireRoApplication prireRoApplication;
    private ThemeHelper themeHelper;
    /**
     * Exists only when the title or the detail is enabled; the title and detail views are added
     * into it.
     */
    private RelativeLayout titleAndDetailContainer;

    private CarouselElementContract.CarouselElementPresenter carouselPresenter;

    /**
     * All sizes below are in dp and are converted to pixels with ScreenUtils.pxFromDp when the
     * views are built.
     */
    private static final int TITLE_DETAIL_CONTAINER_LEFT_MARGIN_DP = 8;
    private static final int DETAIL_LABEL_LEFT_MARGIN_DP = 8;
    private static final int TITLE_LEFT_MARGIN_DP = 0;
    private static final int TITLE_RIGHT_MARGIN_DP = 8;
    private static final int DETAIL_LABEL_RIGHT_MARGIN_DP = 0;
    private static final int TITLE_DETAIL_CONTAINER_RIGHT_MARGIN_DP = 8;
    private static final int TITLE_DETAIL_CONTAINER_TOP_MARGIN_DP = 0;
    private static final int DETAIL_LABEL_TOP_MARGIN_DP = 0;
    private static final int TITLE_TOP_MARGIN_DP = 0;
    private static final int TITLE_BOTTOM_MARGIN_DP = 0;
    private static final int DETAIL_LABEL_BOTTOM_MARGIN_DP = 0;
    private static final int TITLE_DETAIL_CONTAINER_BOTTOM_MARGIN_DP = 8;
    private static final int PAGER_LEFT_MARGIN_DP = 0;
    private static final int PAGER_TOP_MARGIN_DP = 0;
    private static final int PAGER_RIGHT_MARGIN_DP = 0;
    private static final int PAGER_BOTTOM_MARGIN_DP = 0;
    /**
     * Horizontal padding on the pager container. Because clipping to padding is turned off, pages
     * can still draw into this strip.
     */
    private static final int PAGER_LEFT_PADDING_DP = 8;
    private static final int PAGER_RIGHT_PADDING_DP = 8;
    private static final int PAGER_TOP_PADDING_DP = 0;
    private static final int PAGER_BOTTOM_PADDING_DP = 0;
    /**
     * Gap between neighbouring pages, applied through ViewPager.setPageMargin.
     */
    private static final int PAGE_MARGIN_DP = 8;



    /**
     * Margins of the ViewPager inside its container; only top and bottom are non-zero, at 8dp
     * each.
     */
    private static final int CARD_PAGE_MARGIN_LEFT_DP= 0;
    private static final int CARD_PAGE_MARGIN_RIGHT_DP= 0;
    private static final int CARD_PAGE_MARGIN_TOP_DP= 8;
    private static final int CARD_PAGE_MARGIN_BOTTOM_DP= 8;

    /**
     * Every view this class creates uses the application instance as its context. The presenter
     * receives this view so it can configure it.
     */
    public CarouselElementViewImpl(){
        prireRoApplication = PrireRoApplication.getInstance();
        themeHelper = ThemeHelper.getInstance();
        carouselPresenter = new CarouselElementPresenterImpl(this);
    }

    /**
     * Should run before the first getView so that the presenter has a chance to fill the fields
     * that the build step reads.
     */
    @Override public void setupView() {
        CarouselElementConfig cardElementConfig = getCardElementConfig();
        carouselPresenter.setup(cardElementConfig);
    }

    @Override public View getView() {
        // The view is built once; later calls detach it so it can be re-added elsewhere
        if (mainContainer != null) {
            removeViewFromParentEventually();
        } else {
            // Order matters: the header container must exist before the title and detail are added
            // to it. The pager must also be in the tree before setAdapterEventually looks it up by
            // id.
            initContainer();
            setContainerMarginEventually();
            addTitleAndDetailContainerEventually();
            addTitleEventually();
            addDetailEventually();
            addPagerContainerEventually();
            setAdapterEventually();
        }
        return mainContainer;
    }

    /**
     * A view can have only one parent, so a cached tree still attached elsewhere is removed from
     * its old parent before being returned again.
     */
    private void removeViewFromParentEventually() {
        if (mainContainer.getParent() != null) {
            ((ViewGroup) mainContainer.getParent()).removeView(mainContainer);
        }
    }

    /**
     * The background colour is read at this moment, so setBackgroundColor has no effect after the
     * first build.
     */
    @VisibleForTesting public void initContainer() {
        mainContainer = new RelativeLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_carousel_container);
        mainContainer.setBackgroundColor(backgroundColor);
    }

    /**
     * Converts the four dp margins from cardElementMargin to pixels and sets them on LinearLayout
     * params. Only a parent that honours margin params will apply them.
     */
    @VisibleForTesting public void setContainerMarginEventually() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()), ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()), ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin()));

        mainContainer.setLayoutParams(layoutParams);

    }

    /**
     * Adds the header row only if at least one of the title or detail is enabled. It is pinned to
     * the parent top with 8dp left, right and bottom margins.
     */
    @VisibleForTesting public void addTitleAndDetailContainerEventually() {
        if (isTitleEnabled || isDetailEnabled) {

            titleAndDetailContainer = new RelativeLayout(prireRoApplication);
            titleAndDetailContainer.setId(R.id.cb_carousel_title_detail_container);

            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            containerParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, TITLE_DETAIL_CONTAINER_LEFT_MARGIN_DP), ScreenUtils.pxFromDp(prireRoApplication, TITLE_DETAIL_CONTAINER_TOP_MARGIN_DP), ScreenUtils.pxFromDp(prireRoApplication, TITLE_DETAIL_CONTAINER_RIGHT_MARGIN_DP), ScreenUtils.pxFromDp(prireRoApplication, TITLE_DETAIL_CONTAINER_BOTTOM_MARGIN_DP));

            titleAndDetailContainer.setLayoutParams(containerParams);

            mainContainer.addView(titleAndDetailContainer);
        }
    }

    /**
     * Adds the title into the header container. That container is guaranteed to exist only if the
     * enable flags have not changed since addTitleAndDetailContainerEventually ran.
     */
    @VisibleForTesting public void addTitleEventually() {
        if (isTitleEnabled) {
            TextView titleTextView = new TextView(prireRoApplication);
            titleTextView.setId(R.id.cb_carousel_title);
            titleTextView.setTextColor(titleFontColor);
            titleTextView.setTextSize(titleFontSize);
            titleTextView.setSingleLine(true);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            // In every branch the font file is the theme's Regular path; only the typeface style
            // and the weight passed to setFont change. BOLD_ITALIC uses the Bold weight, and any
            // other value falls back to bold.
            switch (titleFontStyle) {
            case NORMAL:
                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.NORMAL);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Regular.getWeight(), titleTextView);
                break;
            case BOLD:
                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Bold.getWeight(), titleTextView);
                break;
            case ITALIC:
                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Italic.getWeight(), titleTextView);
                break;
            case BOLD_ITALIC:
                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD_ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Bold.getWeight(), titleTextView);
                break;
            default:
                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Bold.getWeight(), titleTextView);
                break;
            }



            // The title is left-aligned and vertically centred in the header. With single-line and
            // end ellipsizing, long titles are cut with an ellipsis.
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, TITLE_LEFT_MARGIN_DP), ScreenUtils.pxFromDp(prireRoApplication, TITLE_TOP_MARGIN_DP), ScreenUtils.pxFromDp(prireRoApplication, TITLE_RIGHT_MARGIN_DP), ScreenUtils.pxFromDp(prireRoApplication, TITLE_BOTTOM_MARGIN_DP));
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // When a detail label is shown, the title's right edge is bound to the detail's left
            // edge, so a long title truncates instead of overlapping it. RelativeLayout resolves
            // the id at layout time, even though the detail view is added afterwards.
            if (isDetailEnabled) {
                titleParams.addRule(RelativeLayout.LEFT_OF, R.id.cb_carousel_detail_lable);
            }
            titleTextView.setLayoutParams(titleParams);
            titleTextView.setText(title);

            titleAndDetailContainer.addView(titleTextView);
        }
    }

    /**
     * Adds the detail label on the right side of the header. Unlike the title, it is single-line
     * but has no ellipsize setting.
     */
    @VisibleForTesting public void addDetailEventually() {
        if (isDetailEnabled) {
            TextView detailLabelTextView = new TextView(prireRoApplication);
            detailLabelTextView.setId(R.id.cb_carousel_detail_lable);
            detailLabelTextView.setTextSize(detailLabelFontSize);
            detailLabelTextView.setSingleLine(true);

            // Same font selection as the title, except that unmatched styles fall back to NORMAL
            // with the Regular weight instead of bold.
            switch (detailLabelFontStyle) {
            case NORMAL:
                detailLabelTextView.setTypeface(detailLabelTextView.getTypeface(), Typeface.NORMAL);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Regular.getWeight(), detailLabelTextView);
                break;
            case BOLD:
                detailLabelTextView.setTypeface(detailLabelTextView.getTypeface(), Typeface.BOLD);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Bold.getWeight(), detailLabelTextView);
                break;
            case ITALIC:
                detailLabelTextView.setTypeface(detailLabelTextView.getTypeface(), Typeface.ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Italic.getWeight(), detailLabelTextView);
                break;
            case BOLD_ITALIC:
                detailLabelTextView.setTypeface(detailLabelTextView.getTypeface(), Typeface.BOLD_ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Bold.getWeight(), detailLabelTextView);
                break;
            default:
                detailLabelTextView.setTypeface(detailLabelTextView.getTypeface(), Typeface.NORMAL);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Regular.getWeight(), detailLabelTextView);
                break;
            }

            RelativeLayout.LayoutParams detailLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            detailLabelParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, DETAIL_LABEL_LEFT_MARGIN_DP), ScreenUtils.pxFromDp(prireRoApplication, DETAIL_LABEL_TOP_MARGIN_DP), ScreenUtils.pxFromDp(prireRoApplication, DETAIL_LABEL_RIGHT_MARGIN_DP), ScreenUtils.pxFromDp(prireRoApplication, DETAIL_LABEL_BOTTOM_MARGIN_DP));
            detailLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            detailLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
            detailLabelTextView.setLayoutParams(detailLabelParams);
            detailLabelTextView.setText(detailLabel);
            detailLabelTextView.setTextColor(detailLabelFontColor);

            // The label is clickable only when the detail action is enabled; otherwise it is plain
            // text.
            if (isDetailActionEnabled) {
                setActionClickListener(detailLabelTextView, detailAction);
            }

            titleAndDetailContainer.addView(detailLabelTextView);
        }
    }

    /**
     * Builds one runscript navigation string on each click and runs it through NavEventsUtils. The
     * path is placed inside quotes, while the string form of the params is inserted unquoted as a
     * JSON value. For example, path a/b with params {"x":1} yields the query
     * {"path":"a/b","params":{"x":1}}.
     */
    private void setActionClickListener(View actionView, CarouselElementContract.CarouselDetailAction actionElement) {
        actionView.setOnClickListener((view) -> {
            // Runs the configured script through a runscript navigation action
            ArrayList<String> actions = new ArrayList<>();
            actions.add("prirero://runscript?{\"path\":\"" + actionElement.getActionPath() + "\",\"params\":" + actionElement
                    .getActionParams() + "}");
            NavEventsUtils.runActions(actions);
        });
    }

    /**
     * Builds the pager section only when it is enabled, and places it below the header.
     */
    @VisibleForTesting public void addPagerContainerEventually() {
        if (isPagerContainerEnabled) {
            PagerContainer carouselPagerContainer = new PagerContainer(prireRoApplication);
            carouselPagerContainer.setId(R.id.cb_carousel_pager_container);

            RelativeLayout.LayoutParams pagerParams = null;
            // For example, a childHeight of 200 makes the container pxFromDp(200) pixels tall,
            // while 0 makes it wrap its content.
            if (childHeight > 0) {
                pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.pxFromDp(prireRoApplication, childHeight));
            } else {
                pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }

            // If no header was created, RelativeLayout finds no view with this id, so the rule has
            // no effect and the pager sits at the parent top.
            pagerParams.addRule(RelativeLayout.BELOW, R.id.cb_carousel_title_detail_container);
            pagerParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, PAGER_LEFT_MARGIN_DP), ScreenUtils.pxFromDp(prireRoApplication, PAGER_TOP_MARGIN_DP), ScreenUtils.pxFromDp(prireRoApplication, PAGER_RIGHT_MARGIN_DP), ScreenUtils.pxFromDp(prireRoApplication, PAGER_BOTTOM_MARGIN_DP));
            carouselPagerContainer.setLayoutParams(pagerParams);

            // Together with the side padding and setClipChildren(false) on the pager, this lets
            // neighbouring pages show at the edges.
            carouselPagerContainer.setClipToPadding(false);
            carouselPagerContainer.setPadding(ScreenUtils.pxFromDp(prireRoApplication, PAGER_LEFT_PADDING_DP), ScreenUtils.pxFromDp(prireRoApplication, PAGER_TOP_PADDING_DP), ScreenUtils.pxFromDp(prireRoApplication, PAGER_RIGHT_PADDING_DP), ScreenUtils.pxFromDp(prireRoApplication, PAGER_BOTTOM_PADDING_DP));

            WrapContentHeightViewPager carouselViewPager = new WrapContentHeightViewPager(prireRoApplication);
            FrameLayout.LayoutParams viewPagerParams;

            // A fixed childHeight turns off the pager's own content-height measuring and makes it
            // fill the sized container. Otherwise measuring is turned on and the pager wraps its
            // content.
            if (childHeight > 0) {
                carouselViewPager.disableHeightWrapContent();
                viewPagerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                carouselViewPager.enableHeightWrapContent();
                viewPagerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }

            carouselViewPager.setId(R.id.cb_carousel_view_pager);

            viewPagerParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_LEFT_DP), ScreenUtils.pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_TOP_DP), ScreenUtils.pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_RIGHT_DP), ScreenUtils.pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_BOTTOM_DP));
            carouselViewPager.setLayoutParams(viewPagerParams);

            // The pager is both registered with the container and added as its child.
            carouselPagerContainer.setViewPager(carouselViewPager);

            carouselPagerContainer.addView(carouselViewPager);
            mainContainer.addView(carouselPagerContainer);
        }

    }

    /**
     * Looks up the pager by id instead of through a field; the lookup returns null when the pager
     * section was not built.
     */
    @VisibleForTesting public void setAdapterEventually() {
        ViewPager viewPager = mainContainer.findViewById(R.id.cb_carousel_view_pager);
        if (isPagerContainerEnabled && viewPager != null) {
            initBlockCreators();
            carouselElementPagerAdapter = new CarouselElementPagerAdapter(blockCreators);
            carouselElementPagerAdapter.setCardWeight(childWeight);
            carouselElementPagerAdapter.setCardHeight(childHeight);
            viewPager.setAdapter(carouselElementPagerAdapter);
            // Keeps every page alive instead of only its neighbours. For example, with five
            // children the limit is five, so no page is destroyed while swiping.
            viewPager.setOffscreenPageLimit(carouselElementPagerAdapter.getCount());
            viewPager.setPageMargin(ScreenUtils.pxFromDp(prireRoApplication, PAGE_MARGIN_DP));
            viewPager.setClipChildren(false);
        }
    }

    /**
     * Creates one block creator per CardBlockInfo, clearing the previous list first so that
     * repeated calls do not duplicate pages.
     */
    @VisibleForTesting public void initBlockCreators() {
        blockCreators.clear();

        for (CardBlockInfo cardBlockInfo : cardBlockInfos) {
            // Inflating with a null root means the card layout gets no layout params from a parent
            // here.
            ViewGroup cardBlockLayout = (ViewGroup) ((LayoutInflater) prireRoApplication
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.block_card, null);
            // Each card gets a freshly generated view id, so several cards built from the same
            // layout do not share an id. The result must be a CardBlockCreator, otherwise the cast
            // throws ClassCastException.
            BlockCreator blockCreator = cardBlockInfo.getNewBlockCreator().createNewBlockView(cardBlockLayout,
                    View.generateViewId()).withUpdatedBlockInfo(cardBlockInfo);
            blockCreators.add((CardBlockCreator) blockCreator);
        }
    }

    /**
     * This and the other enable/disable and setter methods below only record state; none of them
     * touches a view that is already built.
     */
    @Override public void disableTitle() {
        isTitleEnabled = false;
    }

    @Override public void enableTitle() {
        isTitleEnabled = true;
    }

    @Override public void enablePagerContainer() {
        isPagerContainerEnabled = true;
    }

    @Override public void disablePagerContainer() {
        isPagerContainerEnabled = false;
    }

    /**
     * Forwarded to the pager adapter as the card weight when the adapter is created.
     */
    @Override public void setChildWeight(double childWeight) {
        this.childWeight = childWeight;
    }

    @Override public void setChildHeight(int childHeight) {
        this.childHeight = childHeight;
    }

    @Override public void enableDetail() {
        isDetailEnabled = true;
    }

    @Override public void disableDetail() {
        isDetailEnabled = false;
    }

    /**
     * Throws NullPointerException with the given message if the label is null.
     */
    @Override public void setDetailLabel(@NonNull String detailLabel) {
        Preconditions.checkNotNull(detailLabel, "Detail label is NULL!");
        this.detailLabel = detailLabel;
    }

    @Override public void setDetailLabelColor(int labelColor) {
        detailLabelFontColor = labelColor;
    }

    @Override public void setDetailLabelFontSize(int detailLabelFontSize) {
        this.detailLabelFontSize = detailLabelFontSize;
    }

    /**
     * Rejects null with a NullPointerException, which keeps addDetailEventually's switch from
     * failing later on a null enum.
     */
    @Override public void setDetailLabelFontStyle(@NonNull TextElementStyleType detailLabelFontStyle) {
        Preconditions.checkNotNull(detailLabelFontStyle, "DetailLabelFontStyle is NULL!");
        this.detailLabelFontStyle = detailLabelFontStyle;
    }

    @Override public void enableDetailAction() {
        isDetailActionEnabled = true;
    }

    @Override public void disableDetailAction() {
        isDetailActionEnabled = false;

    }

    /**
     * Unlike the other reference setters, this one does not check for null.
     */
    @Override public void setDetailAction(@NonNull CarouselElementContract.CarouselDetailAction carouselDetailAction) {
        this.detailAction = carouselDetailAction;
    }

    /**
     * Stored without a null check; the title text is applied only when the title is built.
     */
    @Override public void setTitle(@NonNull String title) {
        this.title = title;
    }

    @Override public void setTitleColor(int titleFontColor) {
        this.titleFontColor = titleFontColor;
    }

    @Override public void setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    /**
     * Rejects null so that addTitleEventually's switch always has a value.
     */
    @Override public void setTitleFontStyle(@NonNull TextElementStyleType titleFontStyle) {
        Preconditions.checkNotNull(titleFontStyle, "TitleFontStyle is NULL!");
        this.titleFontStyle = titleFontStyle;
    }

    /**
     * Keeps a reference to the caller's list, not a copy, so changes made to it before the build
     * affect which pages are created.
     */
    @Override public void setChilds(@NonNull List<CardBlockInfo> cardBlockInfos) {
        this.cardBlockInfos = cardBlockInfos;
    }

    /**
     * Takes effect only if called before initContainer runs during the first getView.
     */
    @Override public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Rejects null, since setContainerMarginEventually reads all four margins from this object.
     */
    @Override public void setMargin(@NonNull CardElementMargin cardElementMargin) {
        Preconditions.checkNotNull(cardElementMargin, "CardElementMargin is NULL!");
        this.cardElementMargin = cardElementMargin;
    }

}
