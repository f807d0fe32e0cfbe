/*
 * Supplies one fullscreen page fragment for each item of a list shared with the owning fragment.
 * Only the page at the start position is built to animate its entrance.
 */
package com.prirero.android.fragments.media;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prirero.android.models.mediagallery.BaseMediaGalleryItem;

import java.util.List;

public class MediaGalleryFullscreenPagerAdapter extends FragmentPagerAdapter {

    /**
     * Same list object as the owner's, so its changes appear after notifyDataSetChanged.
     */
    private final List<BaseMediaGalleryItem> items;
    private final int selectedPosition;
    private final String toolbarTitle;

    public MediaGalleryFullscreenPagerAdapter(
            FragmentManager fm,
            List<BaseMediaGalleryItem> items,
            int selectedPosition,
            String toolbarTitle) {
        super(fm);
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.toolbarTitle = toolbarTitle;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags and finds fragments by this id, so a page keeps its fragment
        // when an insert moves it to a new position.
        return items.get(position).hashCode();
    }

    @Override
    public Fragment getItem(int position) {

        MediaGalleryFullscreenPage fragment = MediaGalleryFullscreenPage.newInstance(
                items.get(position),
                toolbarTitle);
        // Only the position given at construction gets the entrance animation.
        fragment.setShouldAnimateEnter(position == selectedPosition);
        return fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes each notifyDataSetChanged remove all current pages and instantiate
        // them again, so inserts and deletes are shown. Fragments whose id still matches are
        // reattached rather than rebuilt.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }
}
