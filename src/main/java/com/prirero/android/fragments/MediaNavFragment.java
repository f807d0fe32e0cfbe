/*
 * Shows a media entry and, on request or on autoplay, checks that its URL can be reached before
 * swapping itself for a MediaPlayerFragment. The check runs on a background SimpleTask: file URLs
 * go through FileHelper.validate, http and https URLs need a HEAD answer of 200, and any other
 * scheme is rejected. The player gets this fragment as its target with a fixed request code, so
 * its destroyed result comes back through onActivityResult and keeps autoplay from starting it
 * again. When offline with a node address, a NoInternetDialog is shown instead, and dismissing it
 * switches the view to the no-network icon.
 */
package com.prirero.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dialogs.NoInternetDialog;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.enums.UriScheme;
import com.prirero.android.models.navdoc.MediaNavDoc;
import com.prirero.android.ui.views.MediaFragmentView;
import com.prirero.android.utils.BottomNavUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;

public class MediaNavFragment extends NavFragment<MediaNavDoc, MediaFragmentView> implements NoInternetDialog.NoInternetDialogListener {

    /**
     * Pairs the player's result with this fragment in onActivityResult; any other request code
     * leaves the state alone.
     */
    private static final int MEDIA_NAV_FRAGMENT_REQUEST_CODE = 22;

    protected MediaFragmentView mediaFragmentView;
    /**
     * Set once the player reports its destruction and never cleared, so autoplay stays off for the
     * rest of this instance's life.
     */
    private boolean mediaPlayerFragmentHasBeenDestroyed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup mainContainerView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_media_nav);
        mediaFragmentView = new MediaFragmentView(this, getNavDoc(), mainContainerView);
        mediaFragmentView.setupViews();

        return mediaFragmentView.getView();
    }


    @Override
    protected void onReloadTriggered() {}


	/**
	 * Start the player when the fragment is started and the nav doc is configured for autoplay,
	 * unless the player fragment has already been shown and destroyed
	 */
    @Override
	public void onStart() {
        startPlayerWhenAutoPlay();
        super.onStart();
    }

    private void startPlayerWhenAutoPlay() {
        if (getNavDoc().isAutoPlay() && !mediaPlayerFragmentHasBeenDestroyed) {
            startPlayer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the player's destroyed result code must match before the flag
        // is raised.
        if (requestCode == MEDIA_NAV_FRAGMENT_REQUEST_CODE && resultCode == MediaPlayerFragment.MEDIA_PLAYER_FRAGMENT_DESTROYED_RESULT_CODE) {
            mediaPlayerFragmentHasBeenDestroyed = true;
        }
    }


	/**
	 * Start playing the media url
	 * When offline and the url is a node address, the no internet dialog will show
	 * Otherwise the url is checked first
	 */
	public void startPlayer() {
        // Only the offline case with a node address shows the dialog; offline with any other
        // address still runs the reachability check below.
        if (!NetworkHelper.isOnline() && NetworkHelper.isNodeAddress(getNavDoc().getMediaUrl())) {
            NoInternetDialog noInternetForVideo = new NoInternetDialog();
            noInternetForVideo.setNoInternetDialogListener(this);
            noInternetForVideo.show(getFragmentManager(), "no_internet_dialog");
        } else {
            // The progress bar is hidden again in both onError and onSuccess.
            mediaFragmentView.showProgressBar();

            new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    String mediaUrl = getMediaUrl();

                    UriScheme locationScheme = UriScheme.fromUriString(mediaUrl);

                    switch (locationScheme) {
                        case FILE:

                            File mediaFile = new File(new URI(mediaUrl));
                            FileHelper.validate(mediaFile);
                            break;

                        case HTTP:
                        case HTTPS:

                            int headResponseCode = new UrlLoader(mediaUrl).head();

                            // Only exactly 200 passes; any other code, such as 404, throws with
                            // that code in the message.
                            if(headResponseCode != HttpURLConnection.HTTP_OK)
                                throw new IllegalStateException("Video file not found: status code: " + headResponseCode);

                            break;

                        default:
                            // Any scheme other than FILE, HTTP or HTTPS ends here.
                            throw new MalformedURLException("Unable to parse URI's scheme : " + mediaUrl);
                    }
                }

                @Override
                protected void onError(Throwable e) {
                    super.onError(e);
                    mediaFragmentView.hideProgressBar();
                    // The unreachable icon replaces the progress bar, and the player is not
                    // started.
                    mediaFragmentView.displayFileNotReachableIcon();
                }

                @Override
                protected void onSuccess() {
                    mediaFragmentView.hideProgressBar();
                    mediaFragmentView.displayInitialStateIcon();
                    // The player starts only after the reachability check has passed.
                    startPlayerFragment();
                }
            }.execute();
        }
    }


    @Override
    public void onDismissDialog() {
        mediaFragmentView.displayNoNetworkIcon();
    }


    private String getMediaUrl() {
        return getNavDoc().getMediaUrl();
    }


    protected void startPlayerFragment() {
        // Null when the fragment is detached, in which case nothing happens.
        if (getFragmentManager() != null) {
            MediaPlayerFragment mediaPlayerFragment = MediaPlayerFragment.newInstance(getMediaUrl(), getNavDoc().shouldCache(), getNavDoc().getNavEventSpecs());
            mediaPlayerFragment.setTargetFragment(this, MEDIA_NAV_FRAGMENT_REQUEST_CODE);
            // This fragment is removed and the player added within one back-stack entry, so back
            // pops the player and brings this fragment back; the player slides in and out at the
            // bottom while the other side of each change uses the freeze animation.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_bottom,
                            R.anim.freeze,
                            R.anim.freeze,
                            R.anim.slide_out_bottom)
                    .remove(this)
                    .add(R.id.fullscreen_container, mediaPlayerFragment, "media_player")
                    .addToBackStack("media_player")
                    .commit();

            // Bottom navigation is told about the new fragment only when it is available.
            if(BottomNavUtils.isNavAvailable()) {
                BottomNavUtils.onFragmentAdded(getFragmentManager(), mediaPlayerFragment);
            }
        }
    }
}
