package com.prirero.android.cardblock.data;

import com.prirero.android.models.block.BlockContent;

/**
 * Purpose: Card block container for elements data
 */

public class CardBlockContent extends BlockContent {
  /**
   * Fixed so serialized instances stay readable across builds.
   */
  private static final long serialVersionUID = -2160768487905871415L;
}
