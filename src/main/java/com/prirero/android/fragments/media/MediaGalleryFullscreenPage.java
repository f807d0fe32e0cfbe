/*
 * Displays one gallery item as a pager page: an image, or a video player that takes the
 * thumbnail's place, with an overlay of author, time, description and action buttons. onCreate
 * reads the item and, on the page chosen to animate, postpones its shared element enter
 * transition. onCreateView starts the image load, and the load listener fills the overlay and
 * resumes the transition. The overlay slides in from the bottom once, guarded by overlayViewShown,
 * and video state changes hide it while playing and show it on pause or finish. Video is paused
 * when the page leaves view or stops.
 */
package com.prirero.android.fragments.media;

import static com.prirero.android.fragments.media.MediaGalleryConstants.EXTRA_MEDIA_ITEM;
import static com.prirero.android.fragments.media.MediaGalleryConstants.EXTRA_TOOLBAR_TITLE;
import static com.prirero.android.fragments.media.MediaGalleryConstants.TRANSITION_NAME_PREFIX;
import static com.prirero.android.fragments.media.MediaGalleryFullscreenNavFragment.ENTER_ANIMATION_DURATION;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.AppScriptButton;
import com.prirero.android.models.mediagallery.BaseMediaGalleryItem;
import com.prirero.android.models.mediagallery.ImageMediaGalleryItem;
import com.prirero.android.models.mediagallery.VideoMediaGalleryItem;
import com.prirero.android.ui.views.MediaVideoPlayer;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.List;

public class MediaGalleryFullscreenPage extends Fragment {

    private BaseMediaGalleryItem mediaItem;
    private View contentView;
    private PhotoView imageView;
    private MediaVideoPlayer videoPlayer;
    private ProgressBar progressBar;
    private ViewGroup overlayLayout;
    private TextView description;
    private TextView time;
    private TextView author;
    private LinearLayout actionsLayout;
    private boolean overlayViewShown = false;
    /**
     * Must be set before onCreate, as the adapter does right after newInstance. It is a plain
     * field rather than an argument, so a recreated page reads false.
     */
    private boolean shouldAnimateEnter;

    /**
     * Built from the application's shared image option builder with disk caching added.
     */
    protected final DisplayImageOptions cacheOnDiskOptions =
            PrireRoApplication.getInstance()
                    .getImageOptionBuilder()
                    .cacheOnDisk(true)
                    .build();

    public static MediaGalleryFullscreenPage newInstance(
            BaseMediaGalleryItem mediaItem,
            String toolbarTitle) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MEDIA_ITEM, mediaItem);
        args.putString(EXTRA_TOOLBAR_TITLE, toolbarTitle);

        MediaGalleryFullscreenPage fragment = new MediaGalleryFullscreenPage();
        fragment.setArguments(args);
        return fragment;
    }

    public void setShouldAnimateEnter(boolean shouldAnimateEnter) {
        this.shouldAnimateEnter = shouldAnimateEnter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read without a null check, so the fragment must be created through newInstance.
        mediaItem = (BaseMediaGalleryItem) getArguments().getSerializable(EXTRA_MEDIA_ITEM);

        if (shouldAnimateEnter) {
            postponeEnterTransition();
            setSharedElementEnterTransition(
                    TransitionInflater.from(getContext())
                            .inflateTransition(android.R.transition.move));
            // The overlay is shown when the shared element reaches its end.
            // startAnimationsIfNeeded also schedules it, and the overlayViewShown guard lets only
            // the first call animate.
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementEnd(
                        List<String> sharedElementNames,
                        List<View> sharedElements,
                        List<View> sharedElementSnapshots) {
                    super.onSharedElementEnd(
                            sharedElementNames,
                            sharedElements,
                            sharedElementSnapshots);

                    animateShowOverlay();
                }
            });
            setSharedElementReturnTransition(null);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_media_gallery_fullscreen_viewpager_item, null);

        progressBar = contentView.findViewById(R.id.progressBar);
        imageView = contentView.findViewById(R.id.image);
        overlayLayout = contentView.findViewById(R.id.overlayLayout);
        time = contentView.findViewById(R.id.imageTime);
        description = contentView.findViewById(R.id.imageDescription);
        author = contentView.findViewById(R.id.imageAuthor);
        actionsLayout = contentView.findViewById(R.id.llActions);
        videoPlayer = contentView.findViewById(R.id.videoPlayer);

        // Names the image after the item id, so the move transition can pair it with a view that
        // has the same name.
        imageView.setTransitionName(TRANSITION_NAME_PREFIX + mediaItem.getId());

        JsonNode eventThemeDefault = ThemeHelper.getInstance().getEventTheme().getDefault();
        Themer.themeEndlessProgressWheel("navigation_bar", progressBar, eventThemeDefault);

        switch (mediaItem.getType()) {
            case IMAGE:
                loadImage(((ImageMediaGalleryItem) mediaItem).getUrl());
                break;

            case VIDEO:
                // A video shows its thumbnail in the image view until prepareVideo swaps in the
                // player. On the animating page that swap waits 300 ms so the move runs on the
                // image; other pages post it with no delay.
                loadImage(mediaItem.getThumbnail());

                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> prepareVideo(),
                        shouldAnimateEnter ? ENTER_ANIMATION_DURATION : 0);
                break;
        }

        return contentView;
    }

    private void prepareVideo() {
        // The overlay follows playback: hidden while playing, shown again on pause or finish.
        // Other states leave it as it is.
        videoPlayer.setListener(newState -> {
            switch (newState) {
                case PLAYING:
                    animateHideOverlay();
                    break;

                case FINISHED:
                case PAUSED:
                    animateShowOverlay();
                    break;
            }
        });

        videoPlayer.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);

        videoPlayer.setVideoPath(((VideoMediaGalleryItem) mediaItem).getMp4Source().getSource());
    }

    private void loadImage(String url) {
        // Every ending callback reaches startAnimationsIfNeeded: failure and cancel call it
        // directly, and success calls it through setupOverlayView. This resumes a postponed enter
        // transition whether or not the image loads, but the overlay text is filled only on
        // success.
        ImageLoader.getInstance().displayImage(url, imageView, cacheOnDiskOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                startAnimationsIfNeeded();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);

                if (mediaItem.getType() == BaseMediaGalleryItem.Type.VIDEO) {
                    // The loaded thumbnail bitmap also becomes the video player's thumbnail.
                    videoPlayer.setThumbnail(new BitmapDrawable(loadedImage));
                }

                setupOverlayView();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
                startAnimationsIfNeeded();
            }
        });
    }

    private void setupOverlayView() {
        // Null or empty fields are hidden so they take no space in the overlay.
        author.setVisibility(Strings.isNullOrEmpty(mediaItem.getAuthor()) ? View.GONE : View.VISIBLE);
        time.setVisibility(Strings.isNullOrEmpty(mediaItem.getTime()) ? View.GONE : View.VISIBLE);
        description.setVisibility(Strings.isNullOrEmpty(mediaItem.getDescription()) ? View.GONE : View.VISIBLE);

        author.setText(mediaItem.getAuthor());
        time.setText(mediaItem.getTime());
        description.setText(mediaItem.getDescription());

        addActions(mediaItem.getActions());

        startAnimationsIfNeeded();
    }

    protected void addActions(List actions) {
        // A null or empty action list hides the whole actions row.
        if (actions == null || actions.isEmpty()) {
            actionsLayout.setVisibility(View.GONE);
            return;
        } else {
            actionsLayout.setVisibility(View.VISIBLE);
        }

        // Old buttons are cleared first, so a second call does not add duplicates.
        actionsLayout.removeAllViews();
        for (int i = 0; i < actions.size(); i++) {
            Object data = actions.get(i);

            // Jackson converts each raw entry into a button, which then adds itself to the actions
            // row.
            AppScriptButton action = ObjectMapperFactory
                    .getObjectMapper()
                    .convertValue(data, AppScriptButton.class);
            action.addAction(actionsLayout, null, null, null);
        }
    }

    private void startAnimationsIfNeeded() {
        // Only the page chosen to animate runs this, and only before its overlay is shown: the
        // transition resumes, the overlay turns transparent, and after 300 ms it slides in.
        if (shouldAnimateEnter) {
            if (!overlayViewShown) {
                startPostponedEnterTransition();

                overlayLayout.setAlpha(0);
                new Handler(Looper.getMainLooper()).postDelayed(() -> animateShowOverlay(), ENTER_ANIMATION_DURATION);
            }
        }
    }

    private void animateShowOverlay() {
        if (!overlayViewShown) {
            Interpolator interpolator = new DecelerateInterpolator();
            // The overlay's top is placed at the content's bottom, then moved up by its own height
            // while fading in. With a 1920 px content view and a 400 px overlay it goes from y
            // 1920 to y 1520 in 300 ms.
            overlayLayout.setY(contentView.getHeight());
            overlayLayout.animate()
                    .translationYBy(-1 * overlayLayout.getHeight())
                    .alpha(1)
                    .setDuration(ENTER_ANIMATION_DURATION)
                    .setInterpolator(interpolator)
                    .withEndAction(() -> {
                        overlayLayout.setY(overlayLayout.getY());
                        overlayLayout.setAlpha(1);
                    })
                    .start();

            // Set when the animation starts, not when it ends, so a second call during the slide
            // does nothing.
            overlayViewShown = true;
        }
    }

    private void animateHideOverlay() {
        if (overlayViewShown) {
            Interpolator interpolator = new DecelerateInterpolator();
            // After a 300 ms delay, moves down by its own height and fades out over 300 ms.
            overlayLayout.animate()
                    .translationYBy(overlayLayout.getHeight())
                    .alpha(0)
                    .setDuration(ENTER_ANIMATION_DURATION)
                    .setStartDelay(ENTER_ANIMATION_DURATION)
                    .setInterpolator(interpolator)
                    .withEndAction(() -> {
                        overlayLayout.setY(overlayLayout.getY());
                        overlayLayout.setAlpha(0);
                    })
                    .start();

            // Cleared right away, so a show request that arrives during the delay is accepted.
            overlayViewShown = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // FragmentPagerAdapter calls setUserVisibleHint(false) on a new page before adding it,
        // when onCreate has not yet read the item; the null check covers that. A video page is
        // paused when swiped away and given focus when it becomes visible.
        if (mediaItem != null && mediaItem.getType() == BaseMediaGalleryItem.Type.VIDEO) {
            if (!isVisibleToUser) {
                videoPlayer.pause();
            } else {
                videoPlayer.requestFocus();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mediaItem != null && mediaItem.getType() == BaseMediaGalleryItem.Type.VIDEO) {
            // A video page is paused whenever the fragment stops.
            videoPlayer.pause();
        }
    }
}
