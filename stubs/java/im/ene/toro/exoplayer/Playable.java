// Stand-in for toro (not served; a renderer): called members only.
package im.ene.toro.exoplayer;

public interface Playable {

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRenderedFirstFrame();
    }

    class DefaultEventListener implements EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onRenderedFirstFrame() {
        }
    }
}
