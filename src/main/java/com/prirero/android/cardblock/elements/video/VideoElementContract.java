/*
 * Contract between the video element's view and presenter: the presenter is set up with a
 * VideoElementConfig and drives the view by toggling video and giving its URL.
 */
package com.prirero.android.cardblock.elements.video;

import android.support.annotation.NonNull;

import com.prirero.android.cardblock.elements.CardElement;

public interface VideoElementContract {

    interface VideoElementView extends CardElement.ElementView {

        void enableVideo();

        void disableVideo();

        void setVideoUrl(@NonNull String videoUrl);

    }

    interface VideoElementPresenter extends CardElement.ElementPresenter<VideoElementConfig> {
    }
}
