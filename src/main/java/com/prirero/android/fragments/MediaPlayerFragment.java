/*
 * Plays one video inside a fragment and picks how to get it from its arguments: a cached copy, a
 * direct node stream, a direct remote stream, or a temporary download from a local-network address
 * that onDestroy deletes. Lifecycle callbacks keep the playback position and the manual-pause flag
 * across pause and resume. The instance is retained, so those fields and the downloaded file
 * survive configuration changes. Landscape switches the window to immersive fullscreen and keeps
 * the activity's action bar hidden, while portrait and onStop undo both. With the app lock on,
 * player controls are added only once the lock screen is gone, and closing runs the configured
 * close navigation events and notifies the target fragment.
 */
package com.prirero.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.models.NavEvent;
import com.prirero.android.ui.views.PlayFragmentView;
import com.prirero.android.utils.RenderValues;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayerFragment extends Fragment implements PrireRoActivity.BackPressedListener {
    /**
     * Result code that onDestroyView passes to the target fragment's onActivityResult, with no
     * data intent.
     */
    public static final int MEDIA_PLAYER_FRAGMENT_DESTROYED_RESULT_CODE = 66;

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    private PlayFragmentView playFragmentView;
    private ViewTreeObserver.OnGlobalLayoutListener hideMainToolbarListener;
    /**
     * Playback position saved in onPause and reapplied in onResume; it is 0 until the first pause.
     */
    private int currentVideoPosition;
    /**
     * Whether the user had paused playback before onPause; when true, onResume restores the
     * position without restarting.
     */
    private boolean wasManuallyPaused;
    private View mainToolbarView;
    /**
     * Video file played from storage, either the cached file or a download; it stays null when the
     * video is streamed.
     */
    private File localVideoFile;
    /**
     * Set only by the download path, so onDestroy deletes the file this fragment created and never
     * one owned by the cache.
     */
    private boolean isTemporalFileCreated;
    /**
     * Receiver waiting for the lock screen to close; it is non-null only while registered, so
     * onStop knows whether to unregister it.
     */
    private BroadcastReceiver lockRemovedReceiver;
    /**
     * Delayed lock check; it is non-null only while still pending on the view's message queue.
     */
    private Runnable lockCheckRunnable;

    /**
     * Null when the fragment is detached; otherwise the host is cast to PrireRoActivity.
     */
    @Nullable
    private ActionBar getActionBar() {
        return getActivity() != null ? ((PrireRoActivity) getActivity()).getSupportActionBar() : null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Retaining the instance keeps the fields above, including the downloaded file and the
        // saved position, when the activity is recreated.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup videoViewContainer = (ViewGroup) inflater.inflate(R.layout.fragment_media_player, null);
        playFragmentView = new PlayFragmentView(this, videoViewContainer);
        mainToolbarView = getActivity().findViewById(R.id.main_toolbar);
        // Starts getting the video as soon as the view exists; the view wrapper must be built
        // first because every load path reports back through it.
        loadVideoFile();
        return videoViewContainer;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the fullscreen or normal layout for the new orientation.
        manageScreenConfiguration(newConfig);
    }

    private void manageScreenConfiguration(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            addHideMainToolbarListener();
            hideSystemUi();
        } else {
            removeHideMainToolbarListener();
            showSystemUi();
        }
    }

    private void addHideMainToolbarListener() {
        if (mainToolbarView != null) {
            // Runs after every layout pass; whenever the toolbar has become VISIBLE again, it
            // hides the action bar, so landscape stays free of it.
            hideMainToolbarListener = () -> {
                int visibility = mainToolbarView.getVisibility();
                if (visibility == View.VISIBLE && getActionBar() != null) {
                    getActionBar().hide();
                }
            };
            mainToolbarView.getViewTreeObserver().addOnGlobalLayoutListener(hideMainToolbarListener);
        }
    }

    private void hideSystemUi() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Immersive sticky mode hides the status and navigation bars, which a swipe shows only for
        // a while; the layout flags lay content out as if the bars were absent, so the video does
        // not shift when they reappear.
        getActivity().getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void removeHideMainToolbarListener() {
        if (hideMainToolbarListener != null && mainToolbarView != null) {
            mainToolbarView.getViewTreeObserver().removeOnGlobalLayoutListener(hideMainToolbarListener);
        }

        // Shown whether or not a listener was registered, so this also restores the bar when
        // starting in portrait.
        if (getActionBar() != null) {
            getActionBar().show();
        }
    }

    private void showSystemUi() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBackPressedListener();
        if (AppLockManager.getInstance().isLockEnabled()) {
            // The lock check runs 1000 ms after onStart; the runnable clears its own field first
            // so onStop treats it as no longer pending.
            lockCheckRunnable = () -> {
                lockCheckRunnable = null;
                if (AppLockManager.getInstance().isLockVisible(getFragmentManager())) {
                    // While the lock is visible, controls wait for a local LOCK_REMOVED broadcast;
                    // the receiver unregisters itself on first delivery, so controls are added
                    // once.
                    lockRemovedReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            LocalBroadcastManager.getInstance(mApp).unregisterReceiver(this);
                            lockRemovedReceiver = null;
                            playFragmentView.addVideoViewControllers();
                        }
                    };
                    LocalBroadcastManager.getInstance(mApp).registerReceiver(lockRemovedReceiver, new IntentFilter("LOCK_REMOVED"));
                } else {
                    playFragmentView.addVideoViewControllers();
                }
            };
            playFragmentView.getView().postDelayed(lockCheckRunnable, 1000);
        } else {
            playFragmentView.addVideoViewControllers();
        }
        // Applies the current orientation on every start, because onStop restored the normal
        // window.
        manageScreenConfiguration(getResources().getConfiguration());
    }

    private void registerBackPressedListener() {
        if (getActivity() != null) {
            ((PrireRoActivity) getActivity()).registerBackPressedListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the user pauses at position 42000 and the app goes to the background; onPause
        // records 42000 and true, so onResume only seeks back to 42000 and leaves the video
        // paused.
        if (!wasManuallyPaused) {
            playFragmentView.reStartPlaying();
        }
        playFragmentView.setCurrentPosition(currentVideoPosition);
    }

    @Override
    public void onPause() {
        // Position and pause flag are read after pausing, so they reflect where playback stopped.
        playFragmentView.pausePlaying();
        playFragmentView.removeControllerFromView();
        currentVideoPosition = playFragmentView.getCurrentPosition();
        wasManuallyPaused = playFragmentView.isManuallyPaused();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Undoes everything onStart set up (back listener, pending lock check or lock receiver,
        // toolbar listener and fullscreen), so a stopped fragment leaves the activity's window in
        // its normal state.
        unregisterBackPressedListener();
        if (lockCheckRunnable != null) {
            playFragmentView.getView().removeCallbacks(lockCheckRunnable);
            lockCheckRunnable = null;
        }
        if (lockRemovedReceiver != null) {
            LocalBroadcastManager.getInstance(mApp).unregisterReceiver(lockRemovedReceiver);
            lockRemovedReceiver = null;
        }
        removeHideMainToolbarListener();
        showSystemUi();
        super.onStop();
    }

    private void unregisterBackPressedListener() {
        if (getActivity() != null) {
            ((PrireRoActivity) getActivity()).removeBackPressedListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Tells the target fragment the player view is gone; a target fragment must have been set
        // before the fragment is shown.
        getTargetFragment().onActivityResult(getTargetRequestCode(), MEDIA_PLAYER_FRAGMENT_DESTROYED_RESULT_CODE, null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Only the temporary download is deleted; a cached file is left in place.
        if (isTemporalFileCreated && localVideoFile != null) {
            localVideoFile.delete();
        }

        RenderValues rv = new RenderValues();
        // Runs the close events that were passed to newInstance, with a new RenderValues.
        NavEventsUtils.runEvents(getOnCloseEvents(), NavEvent.NavEventType.CLOSE, rv, getActivity());
        super.onDestroy();
    }

    /**
     * Arguments hold the URL, the cache flag and, when given, the close events; the getters below
     * read them back, so instances must be made through these factories.
     */
    public static MediaPlayerFragment newInstance(String videoUrl, boolean cache, ArrayList<NavEvent> navOnCloseEvents) {
        Bundle arguments = new Bundle();
        arguments.putString("video_url", videoUrl);
        arguments.putBoolean("cache", cache);
        if (navOnCloseEvents != null) {
            arguments.putSerializable("on_player_closed_events", navOnCloseEvents);
        }
        MediaPlayerFragment mediaPlayerFragment = new MediaPlayerFragment();
        mediaPlayerFragment.setArguments(arguments);
        return mediaPlayerFragment;
    }

    /**
     * Caching defaults to false.
     */
    public static MediaPlayerFragment newInstance(String videoUrl, ArrayList<NavEvent> navOnCloseEvents) {
        return newInstance(videoUrl, false, navOnCloseEvents);
    }

    public static MediaPlayerFragment newInstance(String videoUrl) {
        return newInstance(videoUrl, null);
    }

    protected List<NavEvent> getOnCloseEvents() {
        // A missing key yields null here, which is handed unchanged to removeNulls.
        ArrayList<NavEvent> navEvents = (ArrayList<NavEvent>) getArguments().getSerializable("on_player_closed_events");
        return CollectionHelper.removeNulls(navEvents);
    }

    protected boolean shouldCache() {
        return getArguments().getBoolean("cache");
    }

    protected String getVideoUrl() {
        return getArguments().getString("video_url");
    }

    /**
     * Picks one of three load paths in order: the cache flag first, then a node address, then a
     * background check of whether the host is a local IP address.
     */
    protected void loadVideoFile() {
        String videoUrlString = getVideoUrl();
        Uri videoUri = Uri.parse(videoUrlString);

        // Cache path: the cached file is fetched and validated in doInBackground; any exception
        // there reaches onError, which hides the spinner and shows a dialog instead of playing.
        if (shouldCache()) {
            new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    localVideoFile = UrlCacher.getCachedFile(videoUrlString);
                    FileHelper.validate(localVideoFile);
                }

                @Override
                protected void onError(Throwable t) {
                    super.onError(t);
                    playFragmentView.hideSpinner();
                    ErrorUiNotifier.showDialog(1381, "general.operation_failed");
                }

                @Override
                protected void onSuccess() {
                    playFragmentView.hideSpinner();
                    playFragmentView.playUrl(Uri.fromFile(localVideoFile), FileLocation.LOCAL);
                }
            }.execute();
            return;
        }

        // Node addresses are played straight from the URI, with no check or download.
        if (NetworkHelper.isNodeAddress(videoUrlString)) {
            playFragmentView.playUrl(videoUri, FileLocation.NODE);
            return;
        }

        // Non-local hosts are streamed straight from the URI as ANOTHER; local-network hosts are
        // downloaded to a cache file first.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) throws Exception {
                return NetworkHelper.isLocalIpAddress(videoUri);
            }

            @Override
            protected void onSuccess(Boolean localIpAddress) {
                if (!localIpAddress) {
                    playFragmentView.playUrl(videoUri, FileLocation.ANOTHER);
                    return;
                }

                new SimpleTask() {

                    @Override
                    protected void onPreExecute() {
                        // The spinner is shown only on this download path; both paths hide it on
                        // success and on error.
                        playFragmentView.showSpinner();
                    }

                    @Override
                    protected void doInBackground() throws Exception {
                        InputStream is = new UrlLoader(videoUrlString).getInputStream();
                        // The file is named after the URL's last path segment; for example, a path
                        // ending in /videos/clip.mp4 gives clip.mp4 in the cache directory.
                        String videoFileName = videoUri.getLastPathSegment();
                        localVideoFile = FileHelper.createCacheDirFile(is, videoFileName, getActivity());
                        FileHelper.validate(localVideoFile);
                        // Set only after validation passes, marking the file for deletion in
                        // onDestroy.
                        isTemporalFileCreated = true;
                    }

                    @Override
                    protected void onError(Throwable t) {
                        super.onError(t);
                        playFragmentView.hideSpinner();
                        // Uses a different error code from the cache path, so the two failures can
                        // be told apart.
                        ErrorUiNotifier.showDialog(1380, "general.operation_failed");
                    }

                    @Override
                    protected void onSuccess() {
                        playFragmentView.hideSpinner();
                        playFragmentView.playUrl(Uri.fromFile(localVideoFile), FileLocation.LOCAL);
                    }
                }.execute();
            }
        }.execute();
    }

    @Override
    public boolean onBackPressed() {
        // Forwards the press to the view wrapper and always returns false.
        if (playFragmentView != null) {
            playFragmentView.backPressed();
        }
        return false;
    }

    /**
     * Tells the view wrapper where a URI came from: NODE for node addresses, LOCAL for files on
     * the device, ANOTHER for other remote streams.
     */
    public enum FileLocation { NODE, LOCAL, ANOTHER };
}
