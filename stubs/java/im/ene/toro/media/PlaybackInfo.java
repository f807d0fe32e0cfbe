// Stand-in for toro (not served; a renderer): called members only.
package im.ene.toro.media;

public class PlaybackInfo {

    /**
     * Stays fixed after construction, as there is no setter, unlike toro, which offers
     * setResumeWindow.
     */
    private int resumeWindow;
    private long resumePosition;

    public PlaybackInfo() {
        this(-1, 0L);
    }

    public PlaybackInfo(int resumeWindow, long resumePosition) {
        this.resumeWindow = resumeWindow;
        this.resumePosition = resumePosition;
    }

    public int getResumeWindow() {
        return resumeWindow;
    }

    public long getResumePosition() {
        return resumePosition;
    }

    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }
}
