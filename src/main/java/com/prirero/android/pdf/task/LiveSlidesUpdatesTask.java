/*
 * Turns live-slides snapshots passed to onNewInfo into listener events. onLivePageChanged fires
 * when a non-null page differs from the last one reported. onLivePageVotingRequested fires when a
 * new vote question appears while the navigation document allows live voting. The last page and
 * question id persist between snapshots so repeats fire nothing, and onPreExecute reports the
 * stored page, which is 0 on a fresh task.
 */
package com.prirero.android.pdf.task;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.prirero.android.dto.LiveSlidesInfo;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.tasks.LiveSlidesVotingUpdatesTask;

public class LiveSlidesUpdatesTask extends LiveSlidesVotingUpdatesTask {

    private int lastPageToDisplay = 0;
    private String lastVoteQuestionId;
    private LiveSlidesListener liveSlidesListener;
    private DocumentNavDoc navDocument;

    public LiveSlidesUpdatesTask(int refreshInterval, LiveSlidesListener liveSlidesListener, DocumentNavDoc navDocument) {
        super(refreshInterval);
        this.liveSlidesListener = liveSlidesListener;
        this.navDocument = navDocument;
    }

    @Override
    protected void onPreExecute() {
        liveSlidesListener.onLivePageChanged(lastPageToDisplay);
    }

    @Override
    public void onNewInfo(LiveSlidesInfo liveSlidesInfo) {
        if (isCancelled()) {
            super.cancel(true);
        } else {
            Integer pageToDisplay = liveSlidesInfo.getPageToDisplay();
            // The Integer is unboxed for the comparison against the int field, so a null page
            // keeps the previous page and fires no event.
            if (pageToDisplay != null && pageToDisplay != lastPageToDisplay) {
                lastPageToDisplay = pageToDisplay;
                liveSlidesListener.onLivePageChanged(pageToDisplay);
            }

            switch (liveSlidesInfo.getMode()) {
                case SLIDES:
                    // Clearing the id on return to slides lets the same question trigger a new
                    // voting request later.
                    lastVoteQuestionId = null;
                    break;
                case Voting:
                    String voteQuestionId = liveSlidesInfo.getVotingInfo().getVoteQuestionId();
                    // The id is remembered only when a request is actually sent; Objects.equal
                    // treats two nulls as equal.
                    if (navDocument.isLiveVotingEnabled() && !Objects.equal(voteQuestionId, lastVoteQuestionId)) {
                        lastVoteQuestionId = voteQuestionId;
                        liveSlidesListener.onLivePageVotingRequested();
                    }
                    break;
            }
        }
    }

    @VisibleForTesting
    public String getLastVoteQuestionId() {
        return lastVoteQuestionId;
    }

    public interface LiveSlidesListener {
        void onLivePageChanged(int pageToDisplay);
        void onLivePageVotingRequested();
    }
}
