/*
 * Shows a single media item as a title plus a play icon whose image reflects the media state, and
 * tapping the icon asks the owning fragment to start the player. The fragment sets the state
 * through the display*Icon methods and the progress-bar overrides: the icon is hidden while the
 * bar shows and restored when it hides. Theming sets the root background and the title text style
 * from the nav theme directives.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.MediaNavFragment;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.MediaNavDoc;

public class MediaFragmentView extends NavFragmentView<MediaNavDoc, MediaNavFragment> {

    protected final MediaViewHolder mediaViewHolder;

    public MediaFragmentView(MediaNavFragment frg, MediaNavDoc navDoc, ViewGroup view) {
        super(frg, navDoc, view);
        // Built before themeViews runs, since theming styles the holder's title view.
        mediaViewHolder = new MediaViewHolder(view);
        themeViews();
    }

    @Override
    public MediaViewHolder getViewHolder() {
        return mediaViewHolder;
    }

    @Override
    public void setupViews() {
        displayInitialStateIcon();

        // Each call to setupViews replaces the click listener set by any earlier call.
        mediaViewHolder.playIcon.setOnClickListener(v -> ((MediaNavFragment) getNavFragment()).startPlayer());

        mediaViewHolder.mediaTitle.setText(getNavDoc().getMediaTitle());
    }

    @Override
    public void showProgressBar() {
        super.showProgressBar();
        // The play icon is hidden so that only the progress bar shows while loading.
        mediaViewHolder.playIcon.setVisibility(View.GONE);
    }

    @Override
    public void hideProgressBar() {
        super.hideProgressBar();
        // Showing the icon again does not reset its image, so whatever state icon was last set
        // stays visible.
        mediaViewHolder.playIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void themeViews() {
        super.themeViews();

        JsonNode navDirectives = getNavThemeDirectives();
        Themer.themeBackgroundView("view", getView(), navDirectives);
        Themer.themeTextView("title", mediaViewHolder.mediaTitle, navDirectives);
    }

    @Override
    public void reThemeViews() {
        // Only delegates to the base class; this view applies no extra theming and does no view
        // setup here.
        super.reThemeViews();
    }

    public void displayNoNetworkIcon() {
        mediaViewHolder.playIcon.setImageResource(R.drawable.media_state_no_network);
    }

    /**
     * Shows the streaming icon when the media URL is a node address, the initial icon otherwise.
     */
    public void displayInitialStateIcon() {
        String mediaUrl = getNavDoc().getMediaUrl();

        // Any URL that is not a node address falls back to the initial-state icon.
        if (NetworkHelper.isNodeAddress(mediaUrl)) {
            mediaViewHolder.playIcon.setImageResource(R.drawable.media_state_streaming);
        } else {
            mediaViewHolder.playIcon.setImageResource(R.drawable.media_state_initial);
        }
    }

    public void displayFileNotReachableIcon() {
        mediaViewHolder.playIcon.setImageResource(R.drawable.media_state_not_found);
    }

    class MediaViewHolder extends NavFragmentViewHolder {

        private final TextView mediaTitle;
        private ImageView playIcon;

        /**
         * The cast holds because the holder can only be constructed from a ViewGroup.
         */
        @Override
        public ViewGroup getView() {
            return (ViewGroup) view;
        }

        public MediaViewHolder(ViewGroup view) {
            super(view);

            playIcon = view.findViewById(R.id.icon_play);
            mediaTitle = view.findViewById(R.id.media_title);
        }
    }

}
