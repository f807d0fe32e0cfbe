// Stand-in for the PDF SDK's media link helpers (not served): called members only.
package com.pspdfkit.media;

public final class MediaLinkUtils {

    private MediaLinkUtils() {
    }

    /** How a linked video is played: whether it starts by itself and where (seconds). */
    public static final class VideoSettings {
        public final boolean autoplay;
        public final int offset;

        public VideoSettings(boolean autoplay, int offset) {
            this.autoplay = autoplay;
            this.offset = offset;
        }
    }
}
