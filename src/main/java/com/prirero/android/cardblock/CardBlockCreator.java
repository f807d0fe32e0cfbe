/*
 * Builds a card block's view from its parsed data: setupBlockView turns each element of the card's
 * "data" into a view, appends it to the card's inner layout and hides the placeholder, and
 * themeBlockView paints the card background and sets a click that runs the card's action script.
 * Both read the CardBlockInfo returned by getBlockInfo and write through the view holder, whose
 * root is cast to CardView for the color calls. The cardElements field marks setup as done, so the
 * element views are built once per creator.
 */
package com.prirero.android.cardblock;

import android.graphics.Color;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirero.android.R;
import com.prirero.android.cardblock.data.CardBlockAction;
import com.prirero.android.cardblock.data.CardBlockContent;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Purpose: Responsible for card block view creation with dynamic views
 */

public class CardBlockCreator extends NewBlockCreator<CardBlockContent, CardBlockCreator.CardBlockViewHolder> {

  /**
   * Opaque white in #AARRGGBB form; used when the theme gives no color, as the fallback passed to
   * themeHelper's parse, and after any exception.
   */
  public static final String CARD_DEFAULT_WHITE_BACKGROUND_COLOR = "#ffffffff";

  /**
   * Keeps the block root and the two children looked up by id; the root must be a CardView, since
   * setCardBackgroundColor casts it.
   */
  public static class CardBlockViewHolder extends BlockViewHolder {

    public ViewGroup rootCardView;
    public LinearLayout blockCardLayout;
    public ImageView cardBlockPlaceholder;

    public CardBlockViewHolder(final ViewGroup blockView) {
      super(blockView);
      rootCardView = blockView;
      blockCardLayout = blockView.findViewById(R.id.blockCardLayout);
      cardBlockPlaceholder = blockView.findViewById(R.id.cardBlockPlaceholder);
    }

    public LinearLayout getBlockCardLayout() {
      return blockCardLayout;
    }
  }

  /**
   * Null until setupBlockView runs; once set, setup skips building, so calling setCardElements
   * beforehand replaces the data's elements.
   */
  private List<CardElementImpl> cardElements;

  @Override
  public BlockCreator setupBlockView() {

    super.setupBlockView();
    if (cardElements == null) {
      cardElements = new ArrayList<>();
      CardBlockInfo cardBlockInfo = (CardBlockInfo) getBlockInfo();
      if (cardBlockInfo.getEmbeddedBlockData() != null
          && cardBlockInfo.getEmbeddedBlockData().getElements() != null) {
        // Keeps the empty list when the data has no "elements" list.
        cardElements = cardBlockInfo.getEmbeddedBlockData().getElements();
      }
      addCardElementsViews();
      hideCardPlaceHolder();
    }

    return this;
  }

  @VisibleForTesting
  public void addCardElementsViews() {
    // A ClassCastException ends the loop: views added before it stay, the rest are skipped, and
    // the exception is only logged.
    try {
      for (CardElement cardElement: cardElements) {
        // Each element is set up before its view is read, and views are appended in list order.
        cardElement.setupView();
        View view = cardElement.getView();
        viewHolder.blockCardLayout.addView(view);
      }
    } catch (ClassCastException cce) {
      Timber.w(cce);
    }
  }

  @VisibleForTesting
  public void hideCardPlaceHolder() {
    // The inner layout takes full width and wraps its height to the appended element views.
    viewHolder.blockCardLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    viewHolder.cardBlockPlaceholder.setVisibility(View.GONE);
  }

  @Override
  public BlockCreator themeBlockView() {
    setCardBackgroundColor();
    setActionClickListener();
    return this;
  }

  @VisibleForTesting
  public void setCardBackgroundColor() {
    // Example: background_color "#ff000000" goes to themeHelper.parseColor with white as fallback;
    // a missing theme, null or empty color gives white; any exception here, including from a card
    // without data, also ends in white.
    try {
      CardBlockInfo cardBlockInfo = (CardBlockInfo) getBlockInfo();
      // set card theme
      if (cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme() != null &&
          cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme().getBackgroundColor() != null &&
          !cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme().getBackgroundColor().isEmpty()) {
        String backgroundColor = cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme().getBackgroundColor();
        ((CardView) viewHolder.rootCardView).setCardBackgroundColor(themeHelper.parseColor(backgroundColor, Color.parseColor(CARD_DEFAULT_WHITE_BACKGROUND_COLOR)));
      } else {
        ((CardView) viewHolder.rootCardView).setCardBackgroundColor(Color.parseColor(CARD_DEFAULT_WHITE_BACKGROUND_COLOR));
      }
    } catch (Exception e) {
      Timber.e("Block-Card - Exception while setting the background color card: " + e);
      ((CardView) viewHolder.rootCardView).setCardBackgroundColor(Color.parseColor(CARD_DEFAULT_WHITE_BACKGROUND_COLOR));
    }
  }

  private void setActionClickListener() {
    CardBlockInfo cardBlockInfo = (CardBlockInfo) getBlockInfo();

    // A card with no "data" gets no click action.
    final CardBlockAction cardBlockAction = cardBlockInfo.getEmbeddedBlockData() != null
        ? cardBlockInfo.getEmbeddedBlockData().getCardBlockAction() : null;

    // set card action
    if (cardBlockAction != null) {
      viewHolder.rootCardView.setOnClickListener((view) -> {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("prirero://runscript?{\"path\":\"" + cardBlockAction.getActionPath() + "\",\"params\":" +
            cardBlockAction.getActionParams() + "}");
        NavEventsUtils.runActions(actions);
      });
    }
  }

  @VisibleForTesting
  public void setCardBlockViewHolder(final CardBlockViewHolder cardBlockViewHolder) {
    viewHolder = cardBlockViewHolder;
  }

  @VisibleForTesting
  public void setCardElements(final List<CardElementImpl> cardElements) {
    this.cardElements = cardElements;
  }
}
