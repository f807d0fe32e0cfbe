/*
 * Shows a loading screen whose progress arrives through the UrlCacher.LoadingStatusReceiver
 * callbacks, and removes itself once loading ends or back is pressed. The indeterminate flag and
 * the optional title travel in the arguments bundle set by newInstance, so both accessors need a
 * fragment built that way. Progress callbacks may arrive on any thread and are posted to the UI
 * thread before the LoadingFragmentView is touched. Cancellation goes through an AtomicBoolean
 * handed in from outside, which this fragment only ever sets to true.
 */
package com.prirero.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.NavFragmentType;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.LoadingFragmentView;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoadingFragment extends NavFragment<NavDoc, LoadingFragmentView> implements UrlCacher.LoadingStatusReceiver {

    protected final static PrireRoApplication mApp = PrireRoApplication.getInstance();


    /**
     * Created in onCreateView and null before that, which is why the posted progress update checks
     * it again on the UI thread.
     */
    LoadingFragmentView view;
    private AtomicBoolean cancellationTracker;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup loadingViewContainer = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_loading);
        view = new LoadingFragmentView(this, getNavDoc(), loadingViewContainer);

        view.setupViews();

        return loadingViewContainer;
    }


    @Override
    public void onBytesLoaded(final int current, final int total) {

        final Activity currentActivity = getActivity();

        // In indeterminate mode no numbers are shown, and a detached fragment with no activity
        // drops the update.
        if (!isIndeterminate() && currentActivity != null) {

            currentActivity.runOnUiThread(() -> {

                if (view != null) {
                    view.setTextProgress(current, total);

                    // Multiplying by 100.f first keeps the math in float, so 512 of 2048 bytes
                    // gives 25 instead of the 0 that integer division would give.
                    int percentage = (int) ((current * 100.f) / total);
                    view.setProgress(percentage);
                }
            });
        }

    }


    @Override
    public void setCancellationTracker(AtomicBoolean atomicBoolean) {
        cancellationTracker = atomicBoolean;
    }


    @Override
    public boolean onLoadingComplete() {
        // Sampled before removal is queued, so the result reports whether the fragment was
        // attached when loading finished.
        boolean added = isAdded();

        // Removal is handed to AppHelper as a callback instead of being done here.
        AppHelper.INSTANCE.onActivityVisible(fragmentActivity -> removeSelf());

        return added;
    }


    @Override
    protected void onReloadTriggered() {}


    @Override
    public NavDoc getNavDoc() {
        // Returns a new LoadingNavDoc on each call, carrying only the LoadingNav type.
        return new LoadingNavDoc();
    }


    @UiThread
    public void removeSelf() {
        // Skipped when detached; commitNow removes the fragment synchronously, which is why the
        // method must run on the UI thread.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .remove(this)
                    .commitNow();
        }
    }


    public void requestDownloadingCancellation() {
        // Only raises the flag; any code holding the same AtomicBoolean from
        // setCancellationTracker sees the request. setCancellationTracker must have been called
        // first.
        cancellationTracker.set(true);
    }


    public static LoadingFragment newInstance(boolean isIndeterminate) {
        return newInstance(isIndeterminate, null);
    }

    public static LoadingFragment newInstance(boolean isIndeterminate, String loadingTitle) {
        LoadingFragment loadingFragment = new LoadingFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean("indeterminate", isIndeterminate);
        arguments.putString("loading_title", loadingTitle);

        loadingFragment.setArguments(arguments);

        return loadingFragment;
    }


    public boolean isIndeterminate() {
        return this.getArguments().getBoolean("indeterminate");
    }


    public String getLoadingTitle() {
        return this.getArguments().getString("loading_title");
    }


    @Override
    public boolean onBackPressed() {
        removeSelf();

        return true; // Event handled
    }


    private static class LoadingNavDoc extends NavDoc {
        private static final long serialVersionUID = 2639269733428217284L;

        @Override
        public NavFragmentType getNavType() {
            return NavFragmentType.LoadingNav;
        }
    }
}
