package com.prirero.android.ui.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.CarouselNavFragment;
import com.prirero.android.fragments.CarouselPageFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.RenderValues;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager of slides with a dot indicator; the position chosen is saved on the fragment so it
 * survives recreation.
 */
public class CarouselFragmentView extends NavFragmentView<NavDoc, CarouselNavFragment> {

    private PagerAdapter mPagerAdapter;
    protected CarouselViewHolder mHolder;

    public CarouselFragmentView(CarouselNavFragment frg, NavDoc navDoc, View view) {
        super(frg, navDoc, view);

        mHolder = new CarouselViewHolder(view);
        setupViews();
    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        return mHolder;
    }

    @Override
    public void setupViews() {
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        // Saving is off so the pager does not restore a stale page; the fragment restores the
        // position itself via displaySlides.
        mHolder.pager.setSaveEnabled(false);
        mHolder.pager.setClipToPadding(false);
        mHolder.pager.setAdapter(mPagerAdapter);
        // Provisional margin; themeViews sets the real density-scaled value.
        mHolder.pager.setPageMargin(15);
        mHolder.pager.setClipChildren(false);

        mHolder.circlePageIndicator.setViewPager(mHolder.pager);
        mHolder.circlePageIndicator.setRadius(DeviceHelper.fromDensity(5));
        mHolder.circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes go through setPosition so the saved position and the shown data follow
                // the page.
                setPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setupToolBar();
        themeViews();
    }

    @Override
    protected void themeViews() {
        super.themeViews();

        JsonNode directives = getNavThemeDirectives();

        themeToolBar();
        Themer.themeBackgroundView("view", getView(), directives);

        // update the margin between views prior to theming
        mHolder.pager.setPageMargin((int)DeviceHelper.fromDensity(20));
        int screenWidth = DeviceHelper.getScreenWidth(getFragment().getActivity());
        Themer.themeImagePagerSize("image_view", mHolder.pager, directives, screenWidth);
        Themer.themeCirclePagerIndicator("page_control", mHolder.circlePageIndicator, directives);
    }

    public void displaySlides(List<Map<String, Object>> slidesData, int pagerPosition) {
        mPagerAdapter.addAll(slidesData);
        // Must run after addAll, or setCurrentItem would target a pager with no pages.
        setPosition(pagerPosition); // init the pager position
    }

    public void setPosition(int position) {
        ((CarouselNavFragment)getFragment()).setPosition(position); // persist the pager position
        // Only pages already made by getItem are in screens, so a page not yet built shows no data
        // until selected again.
        mHolder.pager.setCurrentItem(position);
        ((PagerAdapter)mHolder.pager.getAdapter()).showData(position);
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Map from position to live page so showData can reach fragments the pager has built.
         */
        protected List<Map<String, Object>> items = new ArrayList<>();
        protected Map<Integer, CarouselPageFragment> screens = new HashMap<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();

            Map<String, Object> item = items.get(position);
            RenderValues rv = new RenderValues(item);
            args.putString("title", MustacheHelper.execute(getNavDoc().getMustacheTemplate("title"), rv));
            args.putString("caption_top", MustacheHelper.execute(getNavDoc().getMustacheTemplate("caption_top"), rv));
            args.putString("caption_golden", MustacheHelper.execute(getNavDoc().getMustacheTemplate("caption_golden"), rv));
            args.putString("caption_bottom", MustacheHelper.execute(getNavDoc().getMustacheTemplate("caption_bottom"), rv));
            args.putString("img", MustacheHelper.execute(getNavDoc().getMustacheTemplate("img"), rv));

            CarouselPageFragment fragment = new CarouselPageFragment();
            fragment.setArguments(args);
            fragment.setDirectives(getNavThemeDirectives());

            // Entries are removed in destroyItem, so the map holds only pages the pager currently
            // keeps.
            this.screens.put(position, fragment);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            this.screens.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public void addAll(List<Map<String, Object>> collection) {
            // Keeps the caller's list rather than a copy, so later changes to it show up in
            // getCount.
            this.items = collection;
            notifyDataSetChanged();
        }

        public void showData(int position) {

            // hide all the fragments
            for(Map.Entry<Integer, CarouselPageFragment> entry : screens.entrySet()) {
                try {
                    // Each hide is isolated so one failed page does not stop the rest from being
                    // hidden.
                    entry.getValue().hideData();
                } catch(Exception e) {e.printStackTrace();}
            }

            // show the data for this fragment
            if(screens != null && screens.get(position) != null) {
                screens.get(position).showData();

                // Only the last page gets the tap action, e.g. position 4 of 5 slides.
                if(position + 1 == mPagerAdapter.getCount()) {
                    screens.get(position).addOnTapAction(getNavFragment(), getNavDoc());
                }
            }
        }
    }

    public class CarouselViewHolder extends NavFragmentViewHolder {

        protected final ViewPager pager;
        protected final ViewGroup toolbar;
        protected final ViewGroup buttonContainer;
        protected final CirclePageIndicator circlePageIndicator;

        public CarouselViewHolder(View view) {
            super(view);

            pager = view.findViewById(R.id.pager);
            toolbar = view.findViewById(R.id.toolbar);
            buttonContainer = view.findViewById(R.id.button_container);
            circlePageIndicator = view.findViewById(R.id.circles_indicator);
        }
    }
}
