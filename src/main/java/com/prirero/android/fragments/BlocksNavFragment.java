/*
 * Loads a list of BlockInfo from the nav doc's source loader and hands it to BlocksFragmentView,
 * which sets up, themes and shows the blocks. The first loaded list is kept in a field, so a
 * recreated view reuses it without loading again. A configuration change or reload trigger fetches
 * the list again and rebuilds the views without re-theming; that list goes only to the view, and
 * the field keeps the first list. Resume and pause are forwarded as visibility changes, and block
 * creators add their own input values to the block data params.
 */
package com.prirero.android.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.BlocksFragmentView;
import com.prirero.android.utils.ReloadTriggers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlocksNavFragment extends NavFragment<NavDoc, BlocksFragmentView> {
  protected final static String TAG = BlocksNavFragment.class.getSimpleName();

  /**
   * Each creator with a non-empty input key adds one entry to the block data params.
   */
  public List<BlockCreator> blockCreators = new ArrayList<>();

  protected BlocksFragmentView blocksFragmentView;

  /**
   * Null until the first load finishes; once set, onCreateView shows it directly instead of
   * loading again.
   */
  private List<BlockInfo> blocks;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_blocks_nav);
    blocksFragmentView = new BlocksFragmentView(this, getNavDoc(), rootView);

    if (blocks == null) {
      getNavDoc().getSourceLoader().loadTypedSource(new TypeReference<List<BlockInfo>>() {}, new TypedSourceConsumer<List<BlockInfo>>() {
        @Override
        public void onTypedSourceLoaded(List<BlockInfo> blockInfos) {
          blocks = blockInfos;
          setupView(blocks);
        }
      });
    } else {
      setupView(blocks);
    }

    return blocksFragmentView.getView();
  }

  /**
   * Block infos must be set before setupViews builds the views from them, and theming runs last on
   * the built views.
   */
  private void setupView(List<BlockInfo> blocks) {
    blocksFragmentView.setBlockInfos(blocks);
    blocksFragmentView.setupViews();
    blocksFragmentView.themeViews();
  }

  @Override
  protected void addBlockDataParams(Map<String, Object> params) {
    super.addBlockDataParams(params);
    for (BlockCreator blockCreator : blockCreators) {
      // Creators with a null or empty key are skipped; these entries go in after the parent's, so
      // a creator's key overwrites an entry with the same key, and a later creator overwrites an
      // earlier one.
      if (!TextUtils.isEmpty(blockCreator.getBlockInputKey())) {
        params.put(blockCreator.getBlockInputKey(), blockCreator.getBlockInputValue());
      }
    }
  }

  @Override
  public void onDestroyView() {
    // Blocks are removed from the screen before the parent tears the view down.
    blocksFragmentView.removeAllBlocksFromScreen();
    super.onDestroyView();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    reloadBlockInfo(); }

  @Override
  protected void unregisterFromChanges() {
    super.unregisterFromChanges();
    blocksFragmentView.unregisterBlocksFromChanges();
  }

  @Override
  protected ReloadTriggers getReloadTriggers() {
    return super.getReloadTriggers();
  }

  @Override
  protected void onReloadTriggered() {
    reloadBlockInfo();
  }

  @Override
  public void onResume() {
    super.onResume();
    blocksFragmentView.onVisible();
  }

  @Override
  public void onPause() {
    super.onPause();
    blocksFragmentView.onHide();
  }

  /**
   * Reuses the load path of onCreateView but skips themeViews and leaves the cached blocks field
   * unchanged.
   */
  private void reloadBlockInfo() {
    getNavDoc().getSourceLoader().loadTypedSource(new TypeReference<List<BlockInfo>>() {}, new TypedSourceConsumer<List<BlockInfo>>() {
      @Override
      public void onTypedSourceLoaded(List<BlockInfo> blockInfos) {
        blocksFragmentView.setBlockInfos(blockInfos);
        blocksFragmentView.setupViews();
      }
    });
  }
}
