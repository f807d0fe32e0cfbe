/*
 * Binds the block's "data" key to CardBlockData and gives a new CardBlockCreator on each
 * getBlockCreatorInner call; that creator casts getBlockInfo back to this class.
 */
package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.models.block.AdjustableSizeBlockInfo;

public class CardBlockInfo extends AdjustableSizeBlockInfo<CardBlockContent> {
  private static final long serialVersionUID = -8726614685246506688L;

  @JsonProperty("data")
  private CardBlockData embeddedBlockData;

  @Override
  public CardBlockData getEmbeddedBlockData() {
    return embeddedBlockData;
  }

  @Override
  protected CardBlockCreator getBlockCreatorInner() {
    return new CardBlockCreator();
  }
}
