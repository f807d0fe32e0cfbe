/*
 * Builds a card row of tappable actions: a full-width strip whose left group sits against the
 * start edge and whose right group sits against the end edge. Each action is drawn as a text
 * label, a remotely loaded icon, or an icon followed by a label. setupView passes the card config
 * to the presenter created in the constructor, which holds this view. The setters store the
 * background, margin, action lists and enable flags that getView reads when it builds the tree.
 * The tree is built on the first getView and cached, so that state must be in place before that
 * call. Tapping an action fires a runscript navigation URL built from the action's path and
 * params.
 */
package com.prirero.android.cardblock.elements.actions;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ActionsElementViewImpl extends CardElementImpl<ActionsElementConfig> implements ActionsElementContract.ActionsElementView {
    /**
     * All sizes below are in dp and go through ScreenUtils.pxFromDp where they are used;
     * ZERO_MARGIN is passed as is. Labels and icons share the same spacing: 5dp above and below,
     * 8dp on inner sides, and icons are a fixed 30dp square.
     */
    public static final int ZERO_MARGIN = 0;
    public static final int ACTION_LABEL_TOP_MARGIN_DP = 5;
    public static final int ACTION_LABEL_BOTTOM_MARGIN_DP = 5;
    public static final int ACTION_LABEL_LEFT_MARGIN_DP = 8;
    public static final int ACTION_LABEL_RIGHT_MARGIN_DP = 8;
    public static final int ACTION_ICON_TOP_MARGIN_DP = 5;
    public static final int ACTION_ICON_BOTTOM_MARGIN_DP = 5;
    public static final int ACTION_ICON_LEFT_MARGIN_DP = 8;
    public static final int ACTION_ICON_RIGHT_MARGIN_DP = 8;
    public static final int ACTION_ICON_HEIGHT_DP = 30;
    public static final int ACTION_ICON_WIDTH_DP = 30;

    /**
     * Used as the Context for every view this class creates.
     */
    private PrireRoApplication prireRoApplication;
    private ImageLoader imageLoader;
    private ThemeHelper themeHelper;
    private ActionsElementContract.ActionsElementPresenter actionsElementPresenter;
    /**
     * Stays null until the first getView; from then on it is the cached root that later calls
     * return.
     */
    private RelativeLayout mainContainer;
    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    private CardElementMargin cardElementMargin;
    private int backgroundColor;
    /**
     * Read only when the matching enable flag is true. A null list with its flag set throws inside
     * the group builder's try block, so that side is logged and left out.
     */
    private List<ActionElementImpl> leftActions;
    private List<ActionElementImpl> rightActions;
    /**
     * Both default to false, so a group is built only after its enable method has been called.
     */
    private boolean isLeftActionsEnabled;
    private boolean isRightActionsEnabled;

    public ActionsElementViewImpl() {
        this.prireRoApplication = PrireRoApplication.getInstance();
        this.imageLoader = ImageLoader.getInstance();
        this.themeHelper = ThemeHelper.getInstance();
        this.actionsElementPresenter = new ActionsElementPresenterImpl(this);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void setMargin(@NonNull CardElementMargin cardElementMargin) {
        this.cardElementMargin = cardElementMargin;
    }

    @Override
    public void setLeftActions(@NonNull List<ActionElementImpl> leftActions) {
        this.leftActions = leftActions;
    }

    @Override
    public void setRightActions(@NonNull List<ActionElementImpl> rightActions) {
        this.rightActions = rightActions;
    }

    @Override
    public void enableLeftActions() {
        isLeftActionsEnabled = true;
    }

    @Override
    public void disableLeftActions() {
        isLeftActionsEnabled = false;
    }

    @Override
    public void enableRightActions() {
        isRightActionsEnabled = true;
    }

    @Override
    public void disableRightActions() {
        isRightActionsEnabled = false;
    }


    /**
     * Must run before the first getView for the presenter's results to reach the built view,
     * because later state changes are not applied to an already built container.
     */
    @Override
    public void setupView() {
        actionsElementPresenter.setup(getCardElementConfig());
    }

    /**
     * The build order matters: initContainer must come first because every later step adds to or
     * configures mainContainer. setMargins dereferences cardElementMargin outside any try, so a
     * missing margin fails the whole call. On repeat calls the same instance is detached from its
     * old parent, since Android refuses to add a view that already has a parent.
     */
    @Override
    public View getView() {
        if (mainContainer != null) {
            removeViewFromParentEventually();
        } else {
            initContainer();
            setMargins();
            setLefActionsEventually();
            setRightActionsEventually();
        }

        return mainContainer;
    }

    /**
     * The parent is cast to ViewGroup, which is the only kind of parent a view can be added to.
     */
    private void removeViewFromParentEventually() {
        if (mainContainer.getParent() != null) {
            ((ViewGroup)mainContainer.getParent()).removeView(mainContainer);
        }
    }

    /**
     * The fixed id lets tests and callers find the container. An unset backgroundColor stays 0,
     * which Android treats as fully transparent.
     */
    @VisibleForTesting
    public void initContainer() {
        mainContainer = new RelativeLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_actions_container);
        mainContainer.setBackgroundColor(backgroundColor);
    }

    /**
     * LinearLayout params give full width and a height that wraps the taller group. Each of the
     * four sides of cardElementMargin is converted from dp separately.
     */
    @VisibleForTesting
    public void setMargins() {
        LinearLayout.LayoutParams mainContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainContainerLayoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin())
        );

        mainContainer.setLayoutParams(mainContainerLayoutParams);
    }

    /**
     * The pre-incremented counter flags positions; for three actions the pairs (first, last) are
     * (true,false), (false,false), (false,true), and a single action gets (true,true). An empty
     * list still adds an empty container. An UNKNOWN action throws mid-loop, and the catch then
     * skips adding leftContainer, so the whole left group is missing rather than partly shown.
     */
    @VisibleForTesting
    public void setLefActionsEventually() {
        try {
            if (isLeftActionsEnabled) {
                initLeftContainer();
                int leftActionsSize = leftActions.size();
                int counter = 0;

                for (ActionsElementContract.ActionElement actionElement : leftActions) {
                    boolean isTheFirstAction = ++counter == 1;
                    boolean isTheLastAction = (leftActionsSize == counter);

                    leftContainer.addView(
                            getActionView(actionElement, isTheFirstAction, isTheLastAction)
                    );
                }
                mainContainer.addView(leftContainer);
            }
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * START_OF and LEFT_OF the right container's id stop long left content before the right group
     * instead of under it. RelativeLayout resolves the id among siblings, so it works even though
     * the right container is added later. Both the start and left rule variants are set so that
     * RTL-aware and older layout rules both apply.
     */
    @VisibleForTesting
    public void initLeftContainer() {
        leftContainer = new LinearLayout(prireRoApplication);
        leftContainer.setId(R.id.cb_left_actions_container);
        leftContainer.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftLayoutParams.addRule(RelativeLayout.START_OF, R.id.cb_right_actions_container);
        leftLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.cb_right_actions_container);
        leftContainer.setLayoutParams(leftLayoutParams);
        leftContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Mirrors the left builder with the same first/last tracking and the same all-or-nothing
     * behaviour when an action throws.
     */
    @VisibleForTesting
    public void setRightActionsEventually() {
        try {
            if (isRightActionsEnabled) {
                initRightContainer();
                int rightActionsSize = rightActions.size();
                int counter = 0;

                for (ActionsElementContract.ActionElement actionElement : rightActions) {
                    boolean isTheFirstAction = ++counter == 1;
                    boolean isTheLastAction = (rightActionsSize == counter);

                    rightContainer.addView(
                            getActionView(actionElement, isTheFirstAction, isTheLastAction)
                    );
                }
                mainContainer.addView(rightContainer);
            }
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * Has no rule relative to the left group, and the left group does all the avoiding.
     */
    @VisibleForTesting
    public void initRightContainer() {
        rightContainer = new LinearLayout(prireRoApplication);
        rightContainer.setId(R.id.cb_right_actions_container);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightContainer.setLayoutParams(rightLayoutParams);
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Any type other than the three handled ones throws a checked Exception, which the group
     * builders catch and log.
     */
    @VisibleForTesting
    public View getActionView(ActionsElementContract.ActionElement actionElement, boolean isTheFirstAction, boolean isTheLastAction) throws Exception {
        switch (actionElement.getActionType()) {
            case LABEL:
                return getLabelActionView(actionElement, isTheFirstAction, isTheLastAction);
            case ICON:
                return getIconActionView(actionElement, isTheFirstAction, isTheLastAction);
            case ICON_WITH_LABEL:
                return getIconWithLabelActionView(actionElement, isTheFirstAction, isTheLastAction);
            case UNKNOWN:
            default:
                throw new Exception("Invalid ActionType: UNKNOWN");
        }
    }

    /**
     * Outer edges of a group get zero horizontal margin, so the first and last actions sit flush
     * with their container. Inner sides get 8dp each, so two neighbours end up 8 + 8 = 16dp apart.
     * A lone action keeps only its 5dp top and bottom margins.
     */
    @VisibleForTesting
    public View getLabelActionView(ActionsElementContract.ActionElement actionElement, boolean isTheFirstAction, boolean isTheLastAction) {
        TextView actionLabelTextView = new TextView(prireRoApplication);
        LinearLayout.LayoutParams actionLabelLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (isTheFirstAction && isTheLastAction) {
            actionLabelLayout.setMargins(
                    ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_TOP_MARGIN_DP),
                    ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_BOTTOM_MARGIN_DP)
            );
        } else if (isTheFirstAction) {
            actionLabelLayout.setMargins(
                    ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_BOTTOM_MARGIN_DP)
            );
        } else if (isTheLastAction) {
            actionLabelLayout.setMargins(
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_TOP_MARGIN_DP),
                    ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_BOTTOM_MARGIN_DP)
            );
        } else {
            actionLabelLayout.setMargins(
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_BOTTOM_MARGIN_DP)
            );
        }

        actionLabelTextView.setLayoutParams(actionLabelLayout);

        // Each branch sets a Typeface style and then applies the theme font. Every branch loads
        // the Regular font file path and differs only in the weight passed: Regular for NORMAL and
        // default, Bold for BOLD and BOLD_ITALIC, and Italic for ITALIC.
        switch (actionElement.getActionLabelFontStyle()) {
            case NORMAL:
                actionLabelTextView.setTypeface(actionLabelTextView.getTypeface(), Typeface.NORMAL);
                themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Regular.getWeight(),
                        actionLabelTextView
                );
                break;
            case BOLD:
                actionLabelTextView.setTypeface(actionLabelTextView.getTypeface(), Typeface.BOLD);
                themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Bold.getWeight(),
                        actionLabelTextView
                );
                break;
            case ITALIC:
                actionLabelTextView.setTypeface(actionLabelTextView.getTypeface(), Typeface.ITALIC);
                themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Italic.getWeight(),
                        actionLabelTextView
                );
                break;
            case BOLD_ITALIC:
                actionLabelTextView.setTypeface(actionLabelTextView.getTypeface(), Typeface.BOLD_ITALIC);
                themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Bold.getWeight(),
                        actionLabelTextView
                );
                break;
            default:
                actionLabelTextView.setTypeface(actionLabelTextView.getTypeface(), Typeface.BOLD);
                themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Regular.getWeight(),
                        actionLabelTextView
                );
                break;
        }
        actionLabelTextView.setText(actionElement.getActionLabelText());
        // The single-argument setTextSize interprets the number as sp, so the configured size
        // scales with the user's font setting.
        actionLabelTextView.setTextSize(actionElement.getActionLabelFontSize());
        // Keeps a long label on one line so the row height stays fixed.
        actionLabelTextView.setSingleLine();
        actionLabelTextView.setTextColor(actionElement.getActionLabelColor());
        setActionClickListener(actionLabelTextView, actionElement);

        return actionLabelTextView;
    }

    /**
     * Uses the same position-based margin scheme as labels, inside a fixed 30dp by 30dp box.
     */
    @VisibleForTesting
    public View getIconActionView(ActionsElementContract.ActionElement actionElement, boolean isTheFirstAction, boolean isTheLastAction) {
        ImageView actionIcon = new ImageView(prireRoApplication);
        LinearLayout.LayoutParams actionIconLayout = new LinearLayout.LayoutParams(
                ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_WIDTH_DP),
                ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_HEIGHT_DP)
        );

        if (isTheFirstAction && isTheLastAction) {
            actionIconLayout.setMargins(
                    ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_TOP_MARGIN_DP),
                    ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_BOTTOM_MARGIN_DP)
            );
        } else if (isTheFirstAction) {
            actionIconLayout.setMargins(
                    ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_BOTTOM_MARGIN_DP)
            );
        } else if (isTheLastAction) {
            actionIconLayout.setMargins(
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_TOP_MARGIN_DP),
                    ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_BOTTOM_MARGIN_DP)
            );
        } else {
            actionIconLayout.setMargins(
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_BOTTOM_MARGIN_DP)
            );
        }

        actionIcon.setLayoutParams(actionIconLayout);
        // Starts from the application's shared image option builder but turns off both disk and
        // memory caching, so each view build fetches the icon URL again.
        DisplayImageOptions dio = prireRoApplication.getImageOptionBuilder()
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .build();
        // Universal Image Loader loads asynchronously, so the ImageView is returned empty and
        // filled in when the download completes.
        imageLoader.displayImage(actionElement.getActionIconUrl(), actionIcon, dio);
        setActionClickListener(actionIcon, actionElement);

        return actionIcon;
    }

    @VisibleForTesting
    public View getIconWithLabelActionView(ActionsElementContract.ActionElement actionElement, boolean isTheFirstAction, boolean isTheLastAction) {
        LinearLayout iconAndLabelLayout = new LinearLayout(prireRoApplication);
        iconAndLabelLayout.setOrientation(LinearLayout.HORIZONTAL);
        iconAndLabelLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        iconAndLabelLayout.setLayoutParams(layoutParams);

        // Each child builder attaches its own click listener, while the wrapper has none, so only
        // taps on the icon or the label trigger the action.
        View iconView = getIconActionView(actionElement, isTheFirstAction, isTheLastAction);
        View labelView = getLabelActionView(actionElement, isTheFirstAction, isTheLastAction);

        iconAndLabelLayout.addView(iconView);
        iconAndLabelLayout.addView(labelView);

        return iconAndLabelLayout;
    }

    // A click runs the action's script through a runscript navigation URL.
    @VisibleForTesting
    public void setActionClickListener(View actionView, final ActionsElementContract.ActionElement actionElement) {
        actionView.setOnClickListener(v -> {
            ArrayList<String> actions = new ArrayList<>();
            actions.add("prirero://runscript?{\"path\":\"" + actionElement.getActionPath() + "\",\"params\":" + actionElement.getActionParams() + "}");
            // runActions takes a list, so the single URL is wrapped in a one-element list.
            NavEventsUtils.runActions(actions);
        });
    }

    /**
     * Injecting a non-null container makes the next getView skip the whole build and return this
     * instance.
     */
    @VisibleForTesting
    public void setMainContainer(RelativeLayout mainContainer) {
        this.mainContainer = mainContainer;
    }

    /**
     * Stores the same field as setMargin, so tests can call setMargins directly without going
     * through the contract.
     */
    @VisibleForTesting
    public void setCardElementMargin(CardElementMargin cardElementMargin) {
        this.cardElementMargin = cardElementMargin;
    }
}
