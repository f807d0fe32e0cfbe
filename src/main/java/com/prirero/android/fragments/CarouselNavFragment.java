/*
 * Shows a carousel of slides loaded through the nav doc's source loader, keeping the loaded rows
 * in mData and the current page in mPagerPosition. The position survives recreation through the
 * saved-state bundle, a rebuilt view reuses mData instead of loading again, and a reload trigger
 * always fetches the source anew.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.CarouselFragmentView;

import java.util.List;
import java.util.Map;

public class CarouselNavFragment extends NavFragment<NavDoc, CarouselFragmentView> {
  	protected CarouselFragmentView mView;
    protected List<Map<String, Object>> mData;
    /**
     * Page index passed to the view with each display; setPosition updates it and
     * onSaveInstanceState stores it.
     */
    protected int mPagerPosition;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("pager_position", mPagerPosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            // Restores the page index saved under "pager_position" so the rebuilt carousel reopens
            // on the same slide.
            mPagerPosition = savedInstanceState.getInt("pager_position");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set explicitly on start rather than creation
        getView().setTag("with_pager");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflateFragmentView(inflater, container, R.layout.fragment_carousel_nav);
    	mView = new CarouselFragmentView(this, getNavDoc(), view);
        // Only the first load shows the progress bar; later view rebuilds draw straight from
        // mData.
        if(mData == null){
            mView.showProgressBar();
            getNavDoc().getSourceLoader().loadSource(data -> {
                    displaySlides(data);
                    mView.hideProgressBar();
            });
 	    } else {
 		    displaySlides(mData);
 	    }

    	return mView.getView();
    }

    @Override
    protected void onReloadTriggered() {
        getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> data) {
                displaySlides(data);
            }
        });

    }

    protected void displaySlides(List<Map<String, Object>> data) {
        // Caching the rows lets onCreateView skip the loader when the view is rebuilt.
        mData = data;
        mView.displaySlides(data, mPagerPosition);
    }

    public void setPosition(final int position){
        this.mPagerPosition = position;
    }
}
