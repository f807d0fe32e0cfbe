/*
 * Pages a list of BlockCreator objects in a ViewPager, using each creator as the page key and its
 * block view as the page view; pages are added to and removed from the container on demand.
 */
package com.prirero.android.adapters.listviews;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.models.block.BlockCreator;

import java.util.ArrayList;
import java.util.List;

public class SliderBlockAdapter extends PagerAdapter {

    protected List<BlockCreator> blockCreators = new ArrayList<BlockCreator>();

    /**
     * Replaces the contents of the adapter's own list; callers still need to call
     * notifyDataSetChanged.
     */
    public void setBlockCreators(List<BlockCreator> blockCreators) {
        this.blockCreators.clear();
        this.blockCreators.addAll(blockCreators);
    }

    @Override
    public int getCount() {
        return blockCreators.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        BlockCreator blockCreator = (BlockCreator) object;
        // Matches by identity, so getBlockView must return the same view each time.
        return view == blockCreator.getBlockView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final BlockCreator blockCreator = blockCreators.get(position);
        ViewGroup blockView = blockCreator.getBlockView();
        // The view is attached here and detached in destroyItem, so it must not already have a
        // parent when added.
        container.addView(blockView);

        return blockCreator;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        BlockCreator blockCreator = (BlockCreator) object;
        container.removeView(blockCreator.getBlockView());
    }
}
