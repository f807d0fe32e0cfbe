/*
 * Builds a slider block. Setup binds a single reused adapter to the pager and indicator, then asks
 * the data's source loader for a list of BlockInfo. When the list arrives, the callback builds
 * nested creators, sets the off-screen limit, the indicator's visibility and width, feeds the
 * adapter, and starts or stops auto scrolling from SliderConfig. Theming styles only the
 * background and the page indicator.
 */
package com.prirero.android.models.block;

import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.adapters.listviews.SliderBlockAdapter;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.ui.views.AutoScroll.AutoScrollViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Collections;
import java.util.List;

/**
 * Loads its page blocks from the block data's source and shows them in a ViewPager.
 */
public class SliderBlockCreator extends ContainerBlockCreator<SliderContent, SliderBlockCreator.SliderBlockViewHolder> {

    /**
     * Kept across setups so that setting up again reuses the same adapter instead of creating a
     * new one.
     */
    private SliderBlockAdapter sliderBlockAdapter;


    @Override
    public SliderBlockData getBlockData() {
        BlockData<SliderContent, List<String>> blockData = super.getBlockData();
        // The cast throws if the block data is not a SliderBlockData; SliderBlockInfo declares
        // that type for its lazy data.
        return (SliderBlockData) blockData;
    }


    @Override
    public SliderBlockCreator setupBlockView() {
        super.setupBlockView();

        if (null == sliderBlockAdapter) {
            sliderBlockAdapter = new SliderBlockAdapter();
        } else {
            // The reused adapter is given an empty list, so the previous pages are replaced before
            // the new source delivers.
            sliderBlockAdapter.setBlockCreators(Collections.emptyList());
        }

        viewHolder.viewPager.setAdapter(sliderBlockAdapter);
        viewHolder.pageIndicator.setViewPager(viewHolder.viewPager);

        // Everything inside the consumer runs only once the source delivers the page list, not
        // during this call.
        getPageBlocksSourceLoader()
                .loadTypedSource(new TypeReference<List<BlockInfo>>() {}, new TypedSourceConsumer<List<BlockInfo>>() {
                    @Override
                    public void onTypedSourceLoaded(List<BlockInfo> pageBlockInfos) {
                        List<BlockCreator> pageBlockCreators = buildNestedBlockCreators(pageBlockInfos, viewHolder.viewPager);

                        ///spread off-screen complexity around
                        viewHolder.viewPager.setOffscreenPageLimit(pageBlockCreators.size() - 1);

                        // Once the indicator is GONE it stays GONE across loads. Otherwise it is
                        // hidden for zero or one page and shown for two or more.
                        if (viewHolder.pageIndicator.getVisibility() == View.GONE || pageBlockCreators.size() <= 1)
                            viewHolder.pageIndicator.setVisibility(View.GONE);
                        else if (viewHolder.pageIndicator.getVisibility() != View.VISIBLE)
                            viewHolder.pageIndicator.setVisibility(View.VISIBLE);

                        //indicator width: three radii per page plus horizontal padding
                        final ViewGroup.LayoutParams layoutParams = viewHolder.pageIndicator.getLayoutParams();
                        final float pageCount = pageBlockCreators.size();
                        // Example: radius 4, three pages, 10 px padding on each side gives 3 × (4
                        // × 3) + 10 = 46, and adding the left padding below gives a width of 56.
                        final float totalWidth = 3.0F * (viewHolder.pageIndicator.getRadius() * pageCount)
                                + viewHolder.pageIndicator.getPaddingRight();

                        //set width
                        layoutParams.width = CouchTyper.toInt(Float.valueOf(viewHolder.pageIndicator.getPaddingLeft() + totalWidth));

                        //feed data
                        sliderBlockAdapter.setBlockCreators(pageBlockCreators);
                        // Notifying after the new creators are set makes the pager rebuild its
                        // pages from them.
                        sliderBlockAdapter.notifyDataSetChanged();

                        // Auto scroll stops when there is no config or its interval is null.
                        // SliderConfig defaults to 8 seconds, so the interval is null only when it
                        // is set to null.
                        if (getSliderConfig() == null || getSliderConfig().getAutoSlidingMillis() == null) {
                            viewHolder.viewPager.stopAutoScroll();
                        } else {
                            // With the default of 8 seconds this is 8000 ms between slides.
                            int interval = getSliderConfig().getAutoSlidingMillis();
                            viewHolder.viewPager.setInterval(interval);
                            viewHolder.viewPager.startAutoScroll();
                        }
                    }
                });
        return this;
    }

    @Override
    public SliderBlockCreator themeBlockView() {
        // The superclass theming is not called, so only the background and the page_control
        // directives apply here.
        JsonNode blockDirectives = getBlockDirectives();

        Themer.themeBackgroundView(viewHolder.blockContentView, blockDirectives);
        Themer.themeCirclePagerIndicator("page_control", viewHolder.pageIndicator, blockDirectives);

        return this;
    }

    public SourceLoader getPageBlocksSourceLoader() {
        // A new loader is built from the block data on each call.
        return getBlockData().getSourceLoader();
    }

    public SliderConfig getSliderConfig() {
        return getBlockData().getSliderConfig();
    }


    /**
     * Looks up the pager and the page indicator once, by id, from the block layout.
     */
    public static class SliderBlockViewHolder extends BlockCreator.BlockViewHolder {

        final AutoScrollViewPager viewPager;
        final CirclePageIndicator pageIndicator;

        public SliderBlockViewHolder(ViewGroup blockView) {
            super(blockView);
            this.viewPager = blockView.findViewById(R.id.block_pager);
            this.pageIndicator = blockView.findViewById(R.id.block_page_indicator);
        }
    }


}
