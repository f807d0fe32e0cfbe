/*
 * Shows a session's voting pane, commenting pane or both inside one nav screen. When the view is
 * created, a background loader fetches the InteractiveSession, either from the nav doc or from the
 * event database. Once the activity is visible, it builds a VoteFragment and/or CommentFragment
 * and, when live slides voting is enabled, starts a polling task whose updates swap in new vote
 * questions. The interactiveSession field is set only when both panes exist and voting is in
 * front, and setNavMenu reads it to offer a menu item that toggles between the two panes.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dto.LiveSlidesInfo;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.models.navdocsections.LiveSlidesSettings;
import com.prirero.android.tasks.LiveSlidesVotingUpdatesTask;
import com.prirero.android.ui.views.VoteCommentFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

/**
 * A ready-to-use fragment for rendering combined vote and comment data, with a menu option for changing the main presentation between vote and comment pane (when
 * the session has both votes and comments).
 */

public class VoteCommentNavFragment extends NavFragment<VoteCommentNavDoc, VoteCommentFragmentView> {

    protected static final String TAG = VoteCommentNavFragment.class.getSimpleName();
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    /**
     * Stays null unless loadFragments finds both votes and comments and leaves the voting pane in
     * front; setNavMenu offers the switch item only once it is set.
     */
    protected InteractiveSession interactiveSession;
    protected VoteCommentFragmentView voteCommentFragmentView;
    CommentFragment commentFragment;
    protected VoteFragment voteFragment;
    /**
     * At most one live polling task is kept: startLiveVoting cancels the previous one, and
     * onDestroy cancels and clears it.
     */
    private LiveSlidesVotingUpdatesTask liveSlidesVotingUpdatesTask;


    public VoteCommentNavDoc getParentNavDoc() {
        return super.getNavDoc();
    }

    @Override
    public void setNavMenu() {
        // The switch is offered only when exactly one pane is visible and the session has both
        // votes and comments; with both panes shown, as in dual-pane fullscreen, there is nothing
        // to toggle.
        if (voteCommentFragmentView.isVoteShown() != voteCommentFragmentView.isCommentShown() && interactiveSession != null && interactiveSession.hasVotes()
                && interactiveSession.hasComments()) {
            final Menu menu = inflateMenu(R.menu.vote_comment_menu);
            final MenuItem switchVoteComment = menu.findItem(R.id.menu_switch_vote_comment);
            final String switchToCommentingTitle = voteCommentFragmentView.translate("switch_to_commenting");
            final String switchToVotingTitle = voteCommentFragmentView.translate("switch_to_voting");
            // The title names the pane the user would switch to, so with votes on screen it reads
            // the commenting title.
            final String initialSwitchTitle = voteCommentFragmentView.isVoteShown() ? switchToCommentingTitle : switchToVotingTitle;

            switchVoteComment.setTitle(initialSwitchTitle);
            switchVoteComment.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    String switchTitle;
                    // Each click flips the pane and the title together, so the title keeps naming
                    // the hidden pane.
                    if (voteCommentFragmentView.isVoteShown()) {
                        voteCommentFragmentView.showCommentPane();
                        switchTitle = switchToVotingTitle;
                    } else {
                        voteCommentFragmentView.showVotingPane();
                        switchTitle = switchToCommentingTitle;
                    }
                    switchVoteComment.setTitle(switchTitle);
                    // Returning true tells the menu the click was handled.
                    return true;
                }
            });

            Themer.themeMenuIcons(menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflateFragmentView(inflater, container, R.layout.fragment_votecomment_nav);
        // The view must exist before the loader runs, because loadFragments places the child
        // fragments into it.
        voteCommentFragmentView = new VoteCommentFragmentView(this, getParentNavDoc(), inflatedView);

        // Loading runs off the main thread; the result is handled in NavDocumentLoader.onSuccess
        // or onError.
        new NavDocumentLoader().execute();
        return voteCommentFragmentView.getView();
    }

    @Override
    public void onDestroy() {
        if (liveSlidesVotingUpdatesTask != null) {
            liveSlidesVotingUpdatesTask.cancel(true);
            liveSlidesVotingUpdatesTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onReloadTriggered() {
    }

    /**
     * Prefers the data source's doc id and falls back to the nav doc's interactive session id when
     * the data source is missing or its id is null or empty; the chosen id is then passed through
     * MustacheHelper with a fresh RenderValues before it is used as a database key.
     */
    protected String getChildDocId() {
        String childDocId = null;
        DataSource dataSource = getParentNavDoc().getDataSource();

        if (dataSource != null)
            childDocId = dataSource.getDocId();

        if (Strings.isNullOrEmpty(childDocId))
            childDocId = getParentNavDoc().getInteractiveSessionDocId();

        return MustacheHelper.execute(childDocId, new RenderValues());
    }

    //create and set up vote and comment fragment based on their presence in the InteractiveSession object
    protected void loadFragments(InteractiveSession interactiveSession) {
        // A null session, as left by a failed lookup while live voting is enabled, adds no panes.
        if (interactiveSession != null) {
            if (interactiveSession.hasVotes()) {
                voteFragment = new VoteFragment();
                voteFragment.setInteractiveSession(interactiveSession);
                voteFragment.setParentNavDoc(getParentNavDoc());
                voteCommentFragmentView.replaceVoteFragment(voteFragment);
                voteCommentFragmentView.showVotingPane();
            }
            if (interactiveSession.hasComments()) {
                commentFragment = new CommentFragment();
                commentFragment.setInteractiveSession(interactiveSession);
                commentFragment.setParentNavDoc(getParentNavDoc());
                voteCommentFragmentView.addCommentFragmentIfNecessary(commentFragment);

                // Comments go to the front when there are no votes, or on dual-pane devices in
                // fullscreen. Otherwise votes stay in front, and the session is stored so the
                // rebuilt menu gets the switch item. Example: a session with votes and comments on
                // a phone keeps voting shown and calls invalidateOptionsMenu.
                if (!interactiveSession.hasVotes() || (mApp.isDualPanes() && getParentNavDoc().isFullscreen())) {
                    voteCommentFragmentView.showCommentPane();
                } else {
                    this.interactiveSession = interactiveSession;
                    getActivity().invalidateOptionsMenu();
                }
            }
        }
    }


    /**
     * Polls the live slides URL at the configured refresh interval; each update is handled only
     * when the activity is visible and the fragment is still attached.
     */
    private void startLiveVoting() {
        LiveSlidesSettings liveSlidesSettings = getNavDoc().getLiveSlidesVotingSettings();
        if (liveSlidesVotingUpdatesTask != null) {
            liveSlidesVotingUpdatesTask.cancel(true);
        }
        liveSlidesVotingUpdatesTask = new LiveSlidesVotingUpdatesTask(liveSlidesSettings.getRefreshInterval()) {

            // Question id last loaded by this task; null means no live question is currently
            // shown.
            private String lastVoteQuestionId;

            @Override
            public void onNewInfo(final LiveSlidesInfo liveSlidesInfo) {
                AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
                    @Override
                    public void onAppVisible(FragmentManager currentFragmentManager) {
                        if (getActivity() == null)
                            return;

                        PrireRoLog.v("LIVE_VOTE", "get " + String.valueOf(liveSlidesInfo));

                        // Leaving voting mode after a question was shown pops the back stack once
                        // and forgets the question, so the next voting info loads again even if it
                        // has the same id.
                        if (liveSlidesInfo.getMode() != LiveSlidesInfo.LiveMode.Voting && lastVoteQuestionId != null) {
                            currentFragmentManager.popBackStack();
                            lastVoteQuestionId = null;
                        }
                        LiveSlidesInfo.LiveVoteInfo votingInfo = liveSlidesInfo.getVotingInfo();
                        if (votingInfo != null) {
                            String voteQuestionId = votingInfo.getVoteQuestionId();
                            PrireRoLog.v("LIVE_VOTE", voteQuestionId);
                            // Objects.equal treats two nulls as equal, so only a changed question
                            // id reloads the panes; repeated polls for the same question do
                            // nothing.
                            if (!Objects.equal(voteQuestionId, lastVoteQuestionId)) {
                                PrireRoLog.e("LIVE_VOTE", voteQuestionId + " != " + lastVoteQuestionId);
                                lastVoteQuestionId = voteQuestionId;
                                // The live info's vote nav doc is used as the session, which
                                // replaces the vote fragment.
                                loadFragments(votingInfo.getVoteNavDoc());
                            }
                        }
                    }
                });
            }
        };

        liveSlidesVotingUpdatesTask.execute(liveSlidesSettings.getLiveSlidesUrl());
    }

    //loads the InteractiveSession in the background
    protected class NavDocumentLoader extends SimpleTask {

        protected InteractiveSession childNavDoc;

        @Override
        protected void doInBackground() throws Exception {
            // The database is read only when the nav doc carries no voting data of its own.
            final PrireRoDatabase db = mApp.getActiveEvent().getEventDatabase();

            if (getNavDoc().getVotingData() != null) {
                childNavDoc = getNavDoc().getVotingData();
            } else {
                try {
                    childNavDoc = db.get(InteractiveSession.class, getChildDocId());
                } catch (DatabaseOperationException e) {
                    // With live voting on, a missing default doc is tolerated: childNavDoc stays
                    // null and the panes come from live updates instead. Otherwise the failure
                    // goes to onError.
                    if (getNavDoc().isLiveSlidesVotingEnabled()) {
                        PrireRoLog.w(TAG, "Default vote/comment child doc missing", e);
                    } else {
                        throw e;
                    }
                }
            }
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
            ErrorUiNotifier.showDialog(1320, "votecomment_nav.fetch_vote_failed");
            // The screen is closed right after the dialog, since there is nothing to show.
            getFragmentManager().popBackStackImmediate();
        }

        @Override
        protected void onSuccess() {
            // Waits for a visible activity before touching fragments, and stops if this fragment
            // was detached in the meantime.
            AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
                if (getActivity() == null)
                    return;
                loadFragments(childNavDoc);
                // Live voting starts only after the initial panes are placed.
                if (getNavDoc().isLiveSlidesVotingEnabled()) {
                    startLiveVoting();
                }
            });
        }
    }
}
