/*
 * Drives the loading screen of an event. It keeps the last loading text and progress so setupViews
 * can show them again, and it cycles sponsor images on a main-thread handler. The constructor
 * builds the view holder, restores the display and applies the theme. startSponsors fills the list
 * from the event theme and posts nextSponsor, which shows one entry and posts itself again.
 * destroyView ends that loop and disposes the theme subscriptions.
 */
package com.prirero.android.ui.views;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.helpers.Themer;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The screen shown while an event downloads and opens: splash image, loading text and a
 * determinate progress bar (0..SyncFragment.PROGRESSBAR_MAX_VALUE), and the sponsors of the event
 * theme shown one after another.
 */
public class SyncFragmentView extends CoreFragmentView {

    /**
     * Time each sponsor stays up before the next one replaces it.
     */
    private static final long SPONSOR_DISPLAY_TIME_MS = 3000;

    private SyncViewHolder viewHolder;
    private final CompositeDisposable themeSubscriptions = new CompositeDisposable();
    private final Handler sponsorsHandler = new Handler(Looper.getMainLooper());
    private final List<String> sponsors = new ArrayList<>();
    /**
     * Counts shown sponsors. It is taken modulo the list size, so the cycle starts over after the
     * last one.
     */
    private int sponsorIndex;
    /**
     * Copies of the last text and progress, so updateDisplay can repeat them on the views.
     */
    private String loadingText;
    private int progress;

    private final Runnable nextSponsor = new Runnable() {
        @Override
        public void run() {
            // With no sponsors the runnable returns without posting itself again, so the cycle
            // ends.
            if (sponsors.isEmpty()) {
                return;
            }
            // For example, with three sponsors and sponsorIndex 4, the entry at index 1 is shown.
            String sponsor = sponsors.get(sponsorIndex % sponsors.size());
            sponsorIndex++;
            viewHolder.sponsor.setVisibility(View.VISIBLE);
            // Entries starting with http are loaded by the image loader; any other entry is taken
            // as an asset name.
            if (sponsor.startsWith("http")) {
                ImageLoader.getInstance().displayImage(sponsor, viewHolder.sponsor);
            } else {
                getThemeHelper().setBackgroundImageFromAsset(sponsor, viewHolder.sponsor);
            }
            // Posting itself again keeps the cycle going until startSponsors or destroyView
            // removes it.
            sponsorsHandler.postDelayed(this, SPONSOR_DISPLAY_TIME_MS);
        }
    };

    public SyncFragmentView(CoreFragment frg, View view) {
        super(frg, view);
        setupViews();
        themeViews();
    }

    @Override
    public SyncViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void setupViews() {
        // The holder is built once and reused, so a later call only resets max and restores the
        // display.
        if (viewHolder == null) {
            viewHolder = new SyncViewHolder(fragmentView);
        }
        // The bar clamps progress to its max, so max is set before updateDisplay passes the stored
        // progress.
        viewHolder.progressBar.setMax((int) SyncFragment.PROGRESSBAR_MAX_VALUE);
        updateDisplay();
    }

    /**
     * Shows again the last loading text and progress, e.g. after a configuration change.
     */
    public void updateDisplay() {
        viewHolder.loadingText.setText(loadingText);
        viewHolder.progressBar.setProgress(progress);
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        viewHolder.loadingText.setText(loadingText);
        viewHolder.loadingText.setVisibility(View.VISIBLE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        viewHolder.progressBar.setProgress(progress);
    }

    @Override
    public void showProgressBar() {
        viewHolder.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        viewHolder.progressBar.setVisibility(View.GONE);
    }

    /**
     * Reads "sponsors" (a list of image URLs or asset names, or a single one) from the event
     * theme's default section.
     */
    public void startSponsors() {
        // Cancelling and clearing first means a second call restarts from the first sponsor
        // instead of running two loops.
        sponsorsHandler.removeCallbacks(nextSponsor);
        sponsors.clear();
        JsonNode sponsorsNode = getThemeHelper().getEventTheme().getDefault().path("sponsors");
        if (sponsorsNode.isArray()) {
            for (JsonNode sponsor : sponsorsNode) {
                sponsors.add(sponsor.asText());
            }
        } else if (!sponsorsNode.asText().isEmpty()) {
            sponsors.add(sponsorsNode.asText());
        }
        sponsorIndex = 0;
        // post rather than postDelayed, so the first sponsor shows at once.
        sponsorsHandler.post(nextSponsor);
    }

    public void destroyView() {
        sponsorsHandler.removeCallbacks(nextSponsor);
        // clear disposes the subscriptions but leaves the container usable for later adds.
        themeSubscriptions.clear();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void themeViews() {
        String splashImagePath = mApp.isTablet() ? "background_tablet.png" : "background_phone.png";
        getThemeHelper().setBackgroundImageFromAsset(splashImagePath, viewHolder.splash);

        // Added to themeSubscriptions so destroyView can dispose it. Each theme emission restyles
        // the text and bar on the main thread, and errors are ignored.
        themeSubscriptions.add(themeHelper.getContainerTheme()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(theme -> {
                    JsonNode directives = theme.getNav(SyncFragment.NAV_NAME);
                    // Without directives for this screen, the views keep their current style.
                    if (directives != null) {
                        Themer.themeTextView("loading_text", viewHolder.loadingText, directives);
                        Themer.themeMaterialProgressBar("progress_bar", viewHolder.progressBar, directives);
                    }
                }, e -> { }));
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        themeViews();
    }

    /**
     * Looks up the four views by id once, in the view passed in.
     */
    public class SyncViewHolder extends CoreFragmentView.FragmentViewHolder {
        public final FullScreenSplashImage splash;
        public final TextView loadingText;
        public final MaterialProgressBarDeterminate progressBar;
        public final ImageView sponsor;

        public SyncViewHolder(View view) {
            super(view);
            splash = view.findViewById(R.id.splash);
            loadingText = view.findViewById(R.id.loading_text);
            progressBar = view.findViewById(R.id.progress_bar);
            sponsor = view.findViewById(R.id.sponsor);
        }
    }
}
