/*
 * Turns a TagElementConfig into calls on the view: setup checks the config for null, then decides
 * in order whether a title shows, whether tags are selectable, whether the tag list shows, and
 * which margins apply. The presenter only pushes flags and values; the view stores them and builds
 * its widgets later, so setup must run before the view is asked for its widget. Margin sides
 * missing from the config are filled with defaults of 8dp top and bottom and 0dp left and right.
 */
package com.prirero.android.cardblock.elements.tag;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.elements.CardElementMargin;

import java.util.List;

public class TagElementPresenterImpl implements TagElementContract.TagElementPresenter {

  public static final int CONTAINER_DEFAULT_TOP_MARGIN_DP = 8;
  public static final int CONTAINER_DEFAULT_BOTTOM_MARGIN_DP = 8;
  public static final int CONTAINER_DEFAULT_RIGHT_MARGIN_DP = 0;
  public static final int CONTAINER_DEFAULT_LEFT_MARGIN_DP = 0;

  private TagElementContract.TagElementView tagElementView;

  /**
   * Fails at once with a NullPointerException if no view is given, since every setup step writes
   * to it.
   */
  public TagElementPresenterImpl(@NonNull TagElementContract.TagElementView tagElementView) {
    this.tagElementView = Preconditions.checkNotNull(tagElementView, "TagElementView is NULL!");
  }

  @Override
  public void setup(@NonNull TagElementConfig tagElementConfig) {
    Preconditions.checkNotNull(tagElementConfig, "TagElement config is NULL!");
    setupTitle(tagElementConfig);
    setupSelectable(tagElementConfig);
    setupTagElements(tagElementConfig);
    setupMargin(tagElementConfig);
  }

  @VisibleForTesting
  public void setupTitle(TagElementConfig tagElementConfig) {
    String title = tagElementConfig.getTitle();
    // A null or empty title hides the title row rather than showing blank text.
    if (title != null && !title.isEmpty()) {
      tagElementView.enableTitle();
      tagElementView.setTitle(title);
    } else {
      tagElementView.disableTitle();
    }
  }


  @VisibleForTesting
  public void setupSelectable(TagElementConfig tagElementConfig) {
    boolean isSelectable = tagElementConfig.isSelectable();
    if (isSelectable) {
      tagElementView.enableSelectable();
    } else {
      tagElementView.disableSelectable();
    }
  }

  @VisibleForTesting
  public void setupTagElements(TagElementConfig tagElementConfig) {
    List<TagElementImpl> tagElements = tagElementConfig.getTagElements();
    // The list is enabled only when there is at least one tag, so the view never iterates a null
    // list.
    if (tagElements != null && !tagElements.isEmpty()) {
      tagElementView.enableList();
      tagElementView.setList(tagElements);
    } else {
      tagElementView.disableList();
    }
  }

  @VisibleForTesting
  public void setupMargin(TagElementConfig tagElementConfig) {
    CardElementMargin cardElementMargin = tagElementConfig.getCardElementMargin();
    // Each side is filled on its own, so a margin with only top set to 16 ends as left 0, top 16,
    // right 0, bottom 8.
    if (cardElementMargin != null) {
      if (cardElementMargin.getLeftMargin() == null) {
        cardElementMargin.setLeftMargin(CONTAINER_DEFAULT_LEFT_MARGIN_DP);
      }
      if (cardElementMargin.getTopMargin() == null) {
        cardElementMargin.setTopMargin(CONTAINER_DEFAULT_TOP_MARGIN_DP);
      }
      if (cardElementMargin.getRightMargin() == null) {
        cardElementMargin.setRightMargin(CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
      }
      if (cardElementMargin.getBottomMargin() == null) {
        cardElementMargin.setBottomMargin(CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
      }
    } else {
      // With no margin object at all, every side gets its default.
      cardElementMargin = new CardElementMargin();
      cardElementMargin.setLeftMargin(CONTAINER_DEFAULT_LEFT_MARGIN_DP);
      cardElementMargin.setTopMargin(CONTAINER_DEFAULT_TOP_MARGIN_DP);
      cardElementMargin.setRightMargin(CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
      cardElementMargin.setBottomMargin(CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
    }
    tagElementView.setMargin(cardElementMargin);
  }
}
