/*
 * Hosts a vote fragment and a comment fragment as child fragments, placed in two containers of
 * this view, and switches which container is visible. Which pane is hidden when the other is shown
 * depends on whether the app uses dual panes and whether the nav doc is fullscreen.
 */
package com.prirero.android.ui.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.fragments.CommentFragment;
import com.prirero.android.fragments.VoteCommentNavFragment;
import com.prirero.android.fragments.VoteFragment;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;

public class VoteCommentFragmentView extends NavFragmentView<VoteCommentNavDoc, VoteCommentNavFragment> {
    protected final static String TAG = VoteCommentFragmentView.class.getSimpleName();
    private VoteCommentViewHolder voteCommentViewHolder;


    protected class VoteCommentViewHolder extends NavFragmentViewHolder {

        protected final ViewGroup voting, commenting;

        public VoteCommentViewHolder(final View view) {
            super(view);
            voting = view.findViewById(R.id.vote);
            commenting = (ViewGroup) view.findViewById(R.id.comment);
        }
    }


    public VoteCommentFragmentView(final VoteCommentNavFragment frg, final VoteCommentNavDoc nav, final View view) {
        super(frg, nav, view);

        // Builds the holder from the view kept by the superclass.
        voteCommentViewHolder = new VoteCommentViewHolder(this.getView());

        themeViews();
    }


    @Override
    public VoteCommentViewHolder getViewHolder() {
        return voteCommentViewHolder;
    }

    @Override
    @Deprecated
    public void setupViews() {
    }

    @Override
    protected void themeViews() {
        super.themeViews();
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        themeViews();
    }

    public void replaceVoteFragment(VoteFragment vote) {
        FragmentManager fm = getFragment().getChildFragmentManager();
        // Each call replaces whatever fragment is in the vote container. The commit is allowed to
        // proceed even after the state has been saved.
        fm.beginTransaction().replace(R.id.vote, vote).commitAllowingStateLoss();
    }

    public void addCommentFragmentIfNecessary(CommentFragment comment) {
        FragmentManager fm = getFragment().getChildFragmentManager();
        // The comment fragment is tagged with its simple class name, so repeated calls add it only
        // once. Once one is present, the fragment passed in is not added.
        Fragment commentFragment = fm.findFragmentByTag(CommentFragment.class.getSimpleName());

        if (commentFragment == null) {
            fm.beginTransaction().add(R.id.comment, comment, CommentFragment.class.getSimpleName())
                    .commitAllowingStateLoss();

        }
    }

    public boolean isVoteShown() {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
        return this.voteCommentViewHolder.voting.getVisibility() == View.VISIBLE;
    }

    public boolean isCommentShown() {
        return this.voteCommentViewHolder.commenting.getVisibility() == View.VISIBLE;
    }

    public void showCommentPane() {
        this.voteCommentViewHolder.commenting.setVisibility(View.VISIBLE);
        // The condition reduces to "not dual panes, or not fullscreen". So the voting pane is
        // hidden in every case except dual panes with a fullscreen nav doc, where both panes stay
        // visible.
        if (!mApp.isDualPanes() || (mApp.isDualPanes() && !this.getNavDoc().isFullscreen())) {
            this.voteCommentViewHolder.voting.setVisibility(View.GONE);
        }
    }

    public void showVotingPane() {
        this.voteCommentViewHolder.voting.setVisibility(View.VISIBLE);
        // Same rule as showCommentPane, applied the other way round.
        if (!mApp.isDualPanes() || (mApp.isDualPanes() && !this.getNavDoc().isFullscreen())) {
            this.voteCommentViewHolder.commenting.setVisibility(View.GONE);
        }
    }
}
