/*
 * Each scroll state change first pauses or resumes the image loader, then goes to the custom
 * listener; scroll offsets go only to the custom listener. A pause lasts until the next idle
 * state.
 */
package com.prirero.android.ui.listeners;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses image loading while a RecyclerView scrolls (when dragged and/or when flung, as asked)
 * and resumes it once the list settles. An optional custom listener hears every scroll event too.
 */
public class RecyclerPauseOnScrollListener extends RecyclerView.OnScrollListener {

    private final ImageLoader imageLoader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    /**
     * May be null; each callback checks it before forwarding.
     */
    private final RecyclerView.OnScrollListener externalListener;

    public RecyclerPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
                                         RecyclerView.OnScrollListener customListener) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.externalListener = customListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Idle always resumes, even when neither flag paused loading.
                imageLoader.resume();
                break;
            // Dragging means the finger is moving the list; it pauses only when pauseOnScroll is
            // set.
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    imageLoader.pause();
                }
                break;
            // Settling is the coasting after a fling; it pauses only when pauseOnFling is set.
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                    imageLoader.pause();
                }
                break;
        }
        // Forwarded after the pause or resume, so the custom listener already sees the loader in
        // its new state.
        if (externalListener != null) {
            externalListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (externalListener != null) {
            externalListener.onScrolled(recyclerView, dx, dy);
        }
    }
}
