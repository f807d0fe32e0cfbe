/*
 * Builds the card's video element view: a vertical container that, when video is enabled, holds a
 * VideoView with media controls playing the stored URL. The constructor creates a presenter bound
 * to this view and setupView hands it the card config. enableVideo and setVideoUrl set the state
 * that getView reads only when it first builds the container, so both must run before that first
 * call. Later getView calls return the same container without rebuilding it.
 */
package com.prirero.android.cardblock.elements.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;

import java.io.IOException;
import java.util.HashMap;

public class VideoElementViewImpl extends CardElementImpl<VideoElementConfig> implements VideoElementContract.VideoElementView {

    private LinearLayout mainContainer;
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    /**
     * False until enableVideo is called, so by default no player is added.
     */
    private boolean isVideoEnabled;
    private VideoElementContract.VideoElementPresenter videoElementPresenter;

    private String videoUrl;

    public VideoElementViewImpl() {
        videoElementPresenter = new VideoElementPresenterImpl(this);
    }

    @Override
    public void setupView() {
        videoElementPresenter.setup(getCardElementConfig());
    }

    /**
     * Builds the container once; later calls detach that same instance from its old parent,
     * because Android allows a view only one parent and adding a view that already has one throws
     * IllegalStateException.
     */
    @Override
    public View getView() {
        if (mainContainer != null) {
            removeViewFromParentEventually();
        } else {
            initContainer();
            // Must follow initContainer, since it adds into mainContainer.
            addVideoPlayerEventually();
        }

        return mainContainer;
    }

    private void removeViewFromParentEventually() {
        if (mainContainer.getParent() != null) {
            ((ViewGroup) mainContainer.getParent()).removeView(mainContainer);
        }
    }

    @VisibleForTesting
    public void initContainer() {
        // The application object serves as the context for every view built here.
        mainContainer = new LinearLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_video_container);
        LinearLayout.LayoutParams mainContainerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainContainer.setLayoutParams(mainContainerLayoutParams);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
    }

    private void addVideoPlayerEventually() {
        if (isVideoEnabled) {
            VideoView videoView = new VideoView(prireRoApplication);
            // Width fills the parent; height is a fixed 400, and layout params take raw pixels,
            // not dp.
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400);
            videoView.setLayoutParams(layoutParams);
            MediaController mediaController = new MediaController(prireRoApplication);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            // videoUrl must already be set; it is parsed once here, so a later setVideoUrl does
            // not change the playing video.
            videoView.setVideoURI(Uri.parse(videoUrl));
            // A tap starts playback; the MediaController supplies the remaining controls.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoView.start();
                }
            });
            mainContainer.addView(videoView);
        }
    }

    private void addThumbnailVideoEventually() throws IOException {
        if (isVideoEnabled) {
            final ImageView imageVideoThumbnail = new ImageView(prireRoApplication);
            imageVideoThumbnail.setId(R.id.cb_image_video_thumbnail);
            ViewGroup.LayoutParams imageVideoLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageVideoThumbnail.setLayoutParams(imageVideoLayoutParams);
            retriveVideoFrameFromVideo(imageVideoThumbnail, videoUrl);
            mainContainer.addView(imageVideoThumbnail);
        }
    }

    private Bitmap getVideoThumbnail() {
        Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Images.Thumbnails.MINI_KIND);
        return videoBitmap;
    }

    /**
     * Reads a representative frame (getFrameAtTime with no arguments) from the path and sets it on
     * the image view, posting setImageBitmap so it runs on the view's UI thread. Any exception is
     * printed and swallowed, leaving the image unchanged, and the retriever is released in finally
     * whether or not the read worked.
     */
    public void retriveVideoFrameFromVideo(final ImageView imageView, String videoPath) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // From API 14 the overload taking a request-header map is used, here with an empty
            // map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            final Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
            imageView.post(() -> imageView.setImageBitmap(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
    }

    @Override
    public void enableVideo() {
        isVideoEnabled = true;
    }

    @Override
    public void disableVideo() {
        isVideoEnabled = false;
    }

    @Override
    public void setVideoUrl(@NonNull String videoUrl) {
        // Rejects null with a NullPointerException carrying the given message.
        this.videoUrl = Preconditions.checkNotNull(videoUrl, "Video Url is NULL!");
    }


    @Override
    public void setBackgroundColor(int color) {
        // Nothing here, for now.
    }

    @Override
    public void setMargin(@NonNull CardElementMargin margin) {
        // Nothing here, for now.
    }
}
