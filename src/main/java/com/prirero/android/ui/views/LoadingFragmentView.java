/*
 * Drives the loading screen shown while a navigation download runs. The constructor fixes the
 * number format, builds the holder that binds the layout's views, and then themes those views, so
 * theming always sees a populated holder. setupViews picks the endless wheel or the definite
 * circular bar from the fragment's indeterminate flag, sets the title and wires the cancel button.
 * During the download, callers push percentages through setProgress and byte counts through
 * setTextProgress, which both write into the shared holder.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.NavDoc;

import java.text.NumberFormat;

public class LoadingFragmentView extends NavFragmentView<NavDoc, LoadingFragment> {
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    TrHelper trHelper = TrHelper.getInstance();
    final LoadingFragmentHolder loadingFragmentHolder;
    /**
     * Translated labels are looked up once, when the view is built, and reused for every progress
     * text update.
     */
    private String navDownloadedText = trHelper.find("downloading_nav.downloaded");
    private String navOfText = trHelper.find("downloading_nav.of");
    private final NumberFormat numberFormat = NumberFormat.getInstance();

    public LoadingFragmentView(LoadingFragment loadingFragment, NavDoc navDoc, ViewGroup videoViewContainer) {
        super(loadingFragment, navDoc, videoViewContainer);
        // Fixing both limits to one digit makes whole values show a trailing digit, so 2 MB prints
        // as "2.0", using the default locale's separator.
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);
        // The holder must exist before themeViews, which reads every view from it.
        loadingFragmentHolder = new LoadingFragmentHolder(videoViewContainer);
        themeViews();
    }

    @Override
    public LoadingFragmentHolder getViewHolder() {
        return loadingFragmentHolder;
    }

    @Override
    public void setupViews() {
        setIndeterminate(getNavFragment().isIndeterminate());
        loadingFragmentHolder.loadingTittle.setText(getNavFragment().getLoadingTitle());

        loadingFragmentHolder.cancelButton.setText(TrHelper.getInstance().find("general.cancel"));
        // Cancellation is requested before the fragment removes itself.
        loadingFragmentHolder.cancelButton.setOnClickListener((v) -> {
            getNavFragment().requestDownloadingCancellation();
            getNavFragment().removeSelf();
        });
    }

    @Override
    protected void themeViews() {
        final JsonNode navDirectives = this.getNavThemeDirectives();

        Themer.themeBackgroundView("content_view", loadingFragmentHolder.getView(), navDirectives);
        Themer.themeTextView("title", loadingFragmentHolder.loadingTittle, navDirectives);
        Themer.themeTextView("subtitle", loadingFragmentHolder.progressText, navDirectives);
        Themer.themeButton("button", loadingFragmentHolder.cancelButton, navDirectives);

        // The wheel is themed only in indeterminate mode, and from the event's default directives
        // rather than the navigation ones.
        if (getNavFragment().isIndeterminate()) {
            final ThemeHelper themeHelper = ThemeHelper.getInstance();
            JsonNode defaultDirectives = themeHelper.getEventTheme().getDefault();
            Themer.themeEndlessProgressWheel("navigation_bar", loadingFragmentHolder.loadingProgressBar, defaultDirectives);
        }
    }

    /**
     * Exactly one indicator stays visible; the hidden definite bar is set to GONE, so it frees its
     * layout space.
     */
    private void setIndeterminate(boolean indeterminate) {
        if (indeterminate) {
            showProgressBar();
            hideDefiniteBar();
        } else {
            showDefiniteBar();
            hideProgressBar();
        }
    }

    protected void showDefiniteBar() {
        loadingFragmentHolder.definiteBar.setVisibility(View.VISIBLE);
    }

    protected void hideDefiniteBar() {
        loadingFragmentHolder.definiteBar.setVisibility(View.GONE);
    }

    /**
     * The value goes to the bar unchanged and is read against the bar's maximum.
     */
    public void setProgress(int progressPercent) {
        loadingFragmentHolder.definiteBar.setProgress(progressPercent);
    }

    public void setTextProgress(int currentBytes, int totalBytes) {
        // Bytes become mebibytes. For example, 1572864 bytes gives 1572864 / 1024 / 1024 = 1.5,
        // and with 10485760 total bytes the text reads "<downloaded> 1.5 <of> 10.0 MB".
        float downloadedMB = currentBytes / 1024f / 1024f;
        float allMB = totalBytes / 1024f / 1024f;
        loadingFragmentHolder.progressText.setText(navDownloadedText + " " + numberFormat.format(downloadedMB) + " " + navOfText + " " + numberFormat.format(allMB) + " MB");
    }

    public class LoadingFragmentHolder extends NavFragmentViewHolder {
        protected final ProgressBar definiteBar;
        private final TextView loadingTittle;
        private final TextView progressText;
        private final Button cancelButton;

        public LoadingFragmentHolder(ViewGroup viewContainer) {
            super(viewContainer);
            definiteBar = viewContainer.findViewById(R.id.definite_circle_bar);
            // Each new holder starts its bar empty, at zero progress.
            definiteBar.setProgress(0);
            loadingTittle = viewContainer.findViewById(R.id.loading_title);
            progressText = viewContainer.findViewById(R.id.progress_text);
            cancelButton = viewContainer.findViewById(R.id.cancel_button);
        }
    }
}
