/*
 * Presenter paired one-to-one with a video element view: the view builds it with itself, and setup
 * then receives the card's video config, which must not be null.
 */
package com.prirero.android.cardblock.elements.video;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.elements.CardElementConfig;

public class VideoElementPresenterImpl implements VideoElementContract.VideoElementPresenter {


    private VideoElementContract.VideoElementView videoElementView;

    public VideoElementPresenterImpl(@NonNull VideoElementContract.VideoElementView videoElementView) {
        // Fails fast with a NullPointerException carrying this message, so a missing view shows up
        // at construction instead of on first use.
        this.videoElementView = Preconditions.checkNotNull(videoElementView, "VideoElementView is NULL!");
    }


    @Override
    public void setup(@NonNull VideoElementConfig videoElementConfig) {
        Preconditions.checkNotNull(videoElementConfig, "Video config is NULL!");
    }

    @VisibleForTesting
    public void setupVideoUrl(CardElementConfig videoElementConfig) {
    }

}
