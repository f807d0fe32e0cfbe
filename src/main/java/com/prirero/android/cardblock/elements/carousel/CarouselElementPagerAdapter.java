/*
 * Supplies the carousel's ViewPager pages from a fixed list of CardBlockCreator objects, one page
 * per creator. A page is built, themed and attached when the pager asks for its position, and
 * detached when it is destroyed. Page width and the pager container's height come from setters
 * rather than from the constructor.
 */
package com.prirero.android.cardblock.elements.carousel;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;

public class CarouselElementPagerAdapter extends PagerAdapter {

    private ArrayList<CardBlockCreator> cardBlockCreators;
    private double cardWeight;
    private int cardHeight;

    public CarouselElementPagerAdapter(ArrayList<CardBlockCreator> cardBlockCreators) {
        this.cardBlockCreators = new ArrayList<>();
        // A null list throws NullPointerException with this message; the entries are copied into
        // the adapter's own list, so later changes to the caller's list don't change getCount.
        Preconditions.checkNotNull(cardBlockCreators, "CardBlockCreators list is NULL!");
        this.cardBlockCreators.clear();
        this.cardBlockCreators.addAll(cardBlockCreators);
    }

    public void setCardWeight(double cardWeight) {
        this.cardWeight = cardWeight;
    }

    public void setCardHeight(int cardHeight) {
        this.cardHeight = cardHeight;
    }

    @Override
    public int getCount() {
        return cardBlockCreators.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the block view itself, so identity comparison is enough to match
        // a page to its view.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same creator serves a position every time, so setupBlockView runs again whenever the
        // pager instantiates that position.
        final CardBlockCreator cardBlockCreator = cardBlockCreators.get(position);
        cardBlockCreator.setupBlockView();

        // attach card block view to container
        ViewGroup blockView =  cardBlockCreator.getBlockView();
        cardBlockCreator.themeBlockView();
        container.addView(blockView);

        // give preference to the layout of carousel element
        if (this.cardHeight != 0) {

            FrameLayout.LayoutParams containerLayout = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.pxFromDp(container.getContext(), cardHeight));
            container.setLayoutParams(containerLayout);
        }
        // no height configured, let the container wrap the card block
        else {
            FrameLayout.LayoutParams containerLayout = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(containerLayout);
        }

        return blockView;
    }

    @Override
    public float getPageWidth(int position) {
        // Fraction of the pager's width each page takes, so a weight of 0.5 shows two pages side
        // by side; it is 0.0 until setCardWeight is called.
        return (float)cardWeight;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
