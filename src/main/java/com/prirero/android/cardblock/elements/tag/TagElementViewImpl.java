/*
 * Builds and caches the Android widget for a tag element and handles taps on its tags. setupView
 * hands the config to the presenter, which calls back the enable, disable and set methods to store
 * the title, list and selection flags and the margin in fields. The first getView then builds a
 * RelativeLayout holding an optional bold title above a HorizontalScrollView of TagView chips, and
 * later calls return that same container. tagsMap pairs each tag model with its chip so that a tap
 * can repaint every chip from the models' selected flags.
 */
package com.prirero.android.cardblock.elements.tag;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementType;
import com.prirero.android.cardblock.elements.actions.ActionElementImpl;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Implementation of the cardblock to enable the user to select choices based on the given list for the element. The
 * elements might be also bound to an action. If not then nothing will happen after clicking the tag. If only one
 * element is allowed to be selected at the time, last selected will be deselected. Tags are horizontally scrolled.
 */

public class TagElementViewImpl extends CardElementImpl<TagElementConfig> implements TagElementContract.TagElementView {

  /**
   * Fill used for unselected chips, so only their outline shows.
   */
  private static final String TRANSPARENT_COLOR = "#00000000";

  public static final String DEFAULT_TITLE_COLOR = "#808080";

  private static final String DEFAULT_TAG_BACKGROUND_COLOR = "#f4511e";

  private static final String DEFAULT_TAG_STROKE_COLOR = "#f4511e";

  /**
   * The title's 8dp bottom margin adds to the scroll view's 8dp top margin, leaving 16dp between
   * the title and the tags.
   */
  private static final int TITLE_TEXT_LEFT_MARGIN_DP = 8;
  private static final int TITLE_TEXT_RIGHT_MARGIN_DP = 0;
  private static final int TITLE_TEXT_TOP_MARGIN_DP = 0;
  private static final int TITLE_TEXT_BOTTOM_MARGIN_DP = 8;

  private static final int HORIZONTAL_SCROLL_LEFT_MARGIN_DP = 0;
  private static final int HORIZONTAL_SCROLL_RIGHT_MARGIN_DP = 0;
  private static final int HORIZONTAL_SCROLL_TOP_MARGIN_DP = 8;
  private static final int HORIZONTAL_SCROLL_BOTTOM_MARGIN_DP = 0;
  private static final int HORIZONTAL_SCROLL_TOP_NO_TITLE_MARGIN_DP = 0;

  private static final int HORIZONTAL_LIST_TOP_PADDING = 0;
  private static final int HORIZONTAL_LIST_LEFT_PADDING = 0;
  private static final int HORIZONTAL_LIST_BOTTOM_PADDING = 0;
  private static final int HORIZONTAL_LIST_RIGHT_PADDING = 0;

  /**
   * Width in dp of the spacer placed before the first chip.
   */
  private static final int TAGS_LIST_HORIZONTAL_PADDING = 8;

  private CardElementMargin cardElementMargin;

  private RelativeLayout mainContainer;
  private HorizontalScrollView horizontalScrollView;
  private String title;
  private boolean isTitleEnabled;
  private boolean isListEnabled;
  private boolean isSelectable;
  private List<TagElementImpl> tagElements;
  /**
   * TagElementImpl defines no equals or hashCode, so keys match by identity and each tag object
   * maps to its own chip; the linked order is the order in which the chips were added.
   */
  private LinkedHashMap<TagElementImpl, TagView> tagsMap = new LinkedHashMap<>();

  private PrireRoApplication prireRoApplication;

  private ThemeHelper themeHelper;

  private TagElementPresenterImpl tagElementPresenter;

  /**
   * Creating the presenter here wires it to this view before any setupView call.
   */
  public TagElementViewImpl() throws JSONException {
    prireRoApplication = PrireRoApplication.getInstance();
    themeHelper = ThemeHelper.getInstance();
    tagElementPresenter = new TagElementPresenterImpl(this);
  }

  @Override
  public CardElementType getElementType() {
    return CardElementType.TAG;
  }

  @Override
  public void setupView() {
    // Must run before the first getView: the presenter's callbacks set cardElementMargin, which
    // setContainerMarginEventually reads without a null check.
    tagElementPresenter.setup(getCardElementConfig());
  }

  @Override
  public void setBackgroundColor(int backgroundColor) {
    // not applied to this element
  }

  @Override
  public void setMargin(@NonNull CardElementMargin cardElementMargin) {
    this.cardElementMargin = cardElementMargin;
  }

  @Override
  public View getView() {
    // An Android view can have only one parent, so a cached container is detached before it is
    // handed out again; later calls do not rebuild it, so flags changed after the first build are
    // not shown.
    if (mainContainer != null) {
      removeViewFromParentEventually();
    } else {
      // The order matters: the scroll view must exist before addTitleEventually may replace its
      // layout params and before addElementsEventually adds the list to it.
      initContainer();
      setContainerMarginEventually();
      addTitleEventually();
      addElementsEventually();
    }

    return mainContainer;
  }

  private void removeViewFromParentEventually() {
    if (mainContainer.getParent() != null) {
      ((ViewGroup) mainContainer.getParent()).removeView(mainContainer);
    }
  }

  @VisibleForTesting
  public void initContainer() {
    mainContainer = new RelativeLayout(prireRoApplication);
    mainContainer.setId(R.id.cb_tag_list_main_layout);

    horizontalScrollView = new HorizontalScrollView(prireRoApplication);

    RelativeLayout.LayoutParams horizontalLayoutParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Places the tags under the title through its id; when no title is added, addTitleEventually
    // swaps these params for ones without this rule.
    horizontalLayoutParams.addRule(RelativeLayout.BELOW, R.id.cb_tag_list_title);
    horizontalLayoutParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_LEFT_MARGIN_DP),
        ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_TOP_MARGIN_DP),
        ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_RIGHT_MARGIN_DP),
        ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_BOTTOM_MARGIN_DP));

    horizontalScrollView.setLayoutParams(horizontalLayoutParams);
    horizontalScrollView.setHorizontalScrollBarEnabled(false);
    horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    horizontalScrollView.setFocusable(true);
    horizontalScrollView.setFocusableInTouchMode(true);
    mainContainer.addView(horizontalScrollView);
  }

  @VisibleForTesting
  public void setContainerMarginEventually() {
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Applies the presenter's margins in dp, converted to pixels for the screen density.
    layoutParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
        ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
        ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
        ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin()));
    mainContainer.setLayoutParams(layoutParams);
  }

  @VisibleForTesting
  public void addTitleEventually() {
    if (isTitleEnabled) {
      TextView titleTextView = initTitle();
      mainContainer.addView(titleTextView);
    } else {
      // Without a title, the scroll view gets params with no BELOW rule and zero margins, so no
      // gap is left above the tags.
      updateHorizontalScrollViewMargin();
    }
  }

  private void updateHorizontalScrollViewMargin() {
    RelativeLayout.LayoutParams horizontalLayoutParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    horizontalLayoutParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_TOP_NO_TITLE_MARGIN_DP),
        ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_TOP_NO_TITLE_MARGIN_DP),
        ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_TOP_NO_TITLE_MARGIN_DP),
        ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_TOP_NO_TITLE_MARGIN_DP));
    horizontalScrollView.setLayoutParams(horizontalLayoutParams);
  }

  private TextView initTitle() {
    TextView titleTextView = new TextView(prireRoApplication);
    // This is the id that the scroll view's BELOW rule refers to.
    titleTextView.setId(R.id.cb_tag_list_title);
    titleTextView.setText(title);
    titleTextView.setTextColor(themeHelper.parseColor(DEFAULT_TITLE_COLOR));
    titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
    RelativeLayout.LayoutParams titleLayoutParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    titleLayoutParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_LEFT_MARGIN_DP),
        ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_TOP_MARGIN_DP),
        ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_RIGHT_MARGIN_DP),
        ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_BOTTOM_MARGIN_DP));
    titleTextView.setLayoutParams(titleLayoutParams);
    return titleTextView;
  }

  @VisibleForTesting
  public void addElementsEventually() {
    // With the list disabled, the scroll view stays empty.
    if (isListEnabled) {
      LinearLayout listLayout = initList();
      horizontalScrollView.addView(listLayout);
    }
  }

  private LinearLayout initList() {
    LinearLayout linearLayout = new LinearLayout(prireRoApplication);
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    linearLayout.setLayoutParams(layoutParams);
    linearLayout.setPadding(ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_LIST_LEFT_PADDING),
        ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_LIST_TOP_PADDING),
        ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_LIST_RIGHT_PADDING),
        ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_LIST_BOTTOM_PADDING));

    // Fills tagsMap first, so the loop below adds the chips in config order between the two
    // spacers.
    initTagsMap();

    // An 8dp leading spacer and a 3dp trailing spacer keep the first and last chips off the edges
    // of the scroll area.
    View emptyView = new View(prireRoApplication);
    LinearLayout.LayoutParams emptyViewParams =
        new LinearLayout.LayoutParams(ScreenUtils.pxFromDp(prireRoApplication, TAGS_LIST_HORIZONTAL_PADDING),
            ViewGroup.LayoutParams.MATCH_PARENT);
    emptyView.setLayoutParams(emptyViewParams);
    linearLayout.addView(emptyView);

    for (TagView tagView : tagsMap.values()) {
      linearLayout.addView(tagView);
    }

    View emptyViewAfter = new View(prireRoApplication);
    LinearLayout.LayoutParams emptyViewParamsAfter =
        new LinearLayout.LayoutParams(ScreenUtils.pxFromDp(prireRoApplication, 3),
            ViewGroup.LayoutParams.MATCH_PARENT);
    emptyViewAfter.setLayoutParams(emptyViewParamsAfter);
    linearLayout.addView(emptyViewAfter);
    return linearLayout;
  }

  private void initTagsMap() {
    // Relies on setList having been called, which the presenter does only with a non-empty list.
    for (TagElementImpl tagElement : tagElements) {
      TagView tagView = new TagView(prireRoApplication);
      tagView.setText(tagElement.getLabel());
      setTagBackgroundAndStrokeColor(tagView, tagElement);
      // Chips without an action get no click listener, so tapping them neither runs anything nor
      // changes the selection.
      setTagAction(tagView, tagElement);
      tagsMap.put(tagElement, tagView);
    }
  }

  /**
   * Paints a chip from its model: a selected tag is filled and outlined with its color, or with
   * the default constants when that color is null or empty, and uses its selected text color; an
   * unselected tag has a transparent fill, keeps the same outline and uses its default text color.
   * For color #00ff00 with no text_color, a selected tag is a green chip with white text, and an
   * unselected one a green outline with black text.
   */
  private void setTagBackgroundAndStrokeColor(TagView tagView, TagElementImpl tagElement) {
    String backgroundColor = tagElement.getBackgroundColor();
    if (tagElement.isSelected()) {
      tagView.setTextColor(themeHelper.parseColor(tagElement.getTextSelectedColor()));
      if (backgroundColor != null && !backgroundColor.isEmpty()) {
        tagView.setTagBackgroundColor(
            themeHelper.parseColor(backgroundColor, Color.parseColor(DEFAULT_TAG_BACKGROUND_COLOR)));
        tagView.setTagStrokeColor(
            themeHelper.parseColor(backgroundColor, Color.parseColor(DEFAULT_TAG_STROKE_COLOR)));
      } else {
        tagView.setTagBackgroundColor(themeHelper.parseColor(DEFAULT_TAG_BACKGROUND_COLOR));
        tagView.setTagStrokeColor(themeHelper.parseColor(DEFAULT_TAG_STROKE_COLOR));
      }
    } else {
      tagView.setTextColor(themeHelper.parseColor(tagElement.getTextDefaultColor()));
      tagView.setTagBackgroundColor(themeHelper.parseColor(TRANSPARENT_COLOR));
      if (backgroundColor != null && !backgroundColor.isEmpty()) {
        tagView.setTagStrokeColor(
            themeHelper.parseColor(backgroundColor, Color.parseColor(DEFAULT_TAG_STROKE_COLOR)));
      } else {
        tagView.setTagStrokeColor(themeHelper.parseColor(DEFAULT_TAG_STROKE_COLOR));
      }
    }
  }

  private void setTagAction(TagView tagView, TagElementImpl tagElement) {
    ActionElementImpl action = tagElement.getAction();
    if (action != null) {
      setActionClickListener(tagView, tagElement, action);
    }
  }

  @VisibleForTesting
  public void setActionClickListener(TagView tagView, TagElementImpl tagElement, ActionElementImpl actionElement) {
    // Selection is updated before the repaint, so the tapped chip shows as selected on the same
    // click.
    tagView.setOnClickListener(v -> {
      runScript(actionElement);
      changeSelectableStatus(tagElement);
      updateTagsBackgroundColor();
    });
  }

  private void runScript(ActionElementImpl actionElement) {
    ArrayList<String> actions = new ArrayList<>();
    actions.add("prirero://runscript?{\"path\":\"" + actionElement.getActionPath() + "\",\"params\":" +
        actionElement.getActionParams() + "}");
    NavEventsUtils.runActions(actions);
  }

  private void changeSelectableStatus(TagElementImpl tagElementToBeSelected) {
    // In selectable mode a tap makes the tapped tag the only selected one, even if it was already
    // selected; otherwise the selection flags stay unchanged.
    if (isSelectable) {
      for (TagElementImpl element : tagElements) {
        element.selected(false);
      }
      tagElementToBeSelected.selected(true);
    }
  }

  private void updateTagsBackgroundColor() {
    // Repaints every chip, not only the tapped one, because deselecting the others changes their
    // look too.
    Set<TagElementImpl> keys = tagsMap.keySet();
    for (TagElementImpl tagElement : keys) {
      TagView tagView = tagsMap.get(tagElement);
      setTagBackgroundAndStrokeColor(tagView, tagElement);
    }
  }

  @Override
  public void enableTitle() {
    isTitleEnabled = true;
  }

  @Override
  public void disableTitle() {
    isTitleEnabled = false;
  }

  @Override
  public void setTitle(@NonNull String title) {
    this.title = title;
  }

  @Override
  public void enableList() {
    isListEnabled = true;
  }

  @Override
  public void disableList() {
    isListEnabled = false;
  }

  @Override
  public void setList(@NonNull List<TagElementImpl> tagElements) {
    // Stores the list itself; the click handler later writes selection flags into these same tag
    // objects.
    this.tagElements = tagElements;
  }

  @Override
  public void enableSelectable() {
    isSelectable = true;
  }

  @Override
  public void disableSelectable() {
    isSelectable = false;
  }
}
