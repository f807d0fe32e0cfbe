/*
 * Shows one of three push-voting screens, chosen by show(mode, params). WAITING fills the waiting
 * layout from the bundle; the other modes fill the voting layout with a question, the options from
 * the bundle in a new VotingRecyclerAdapter and, in RESULT mode, a chart over the same options
 * list. The last mode is stored so chart changes apply only to results. Votes go to
 * castVoteCallback through the adapter, and refreshAdapter redraws a single row by index.
 */
package com.prirero.android.ui.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.VotingRecyclerAdapter;
import com.prirero.android.fragments.PushVoteNavFragment;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.voting.VotingOption;
import com.prirero.android.ui.views.voting.Chart;

import java.util.ArrayList;
import java.util.List;

/**
 * Push voting as the server drives it: a waiting page (title, image, a button running an app
 * script), a question (its options as rows to vote on) or the results (a bar or pie chart over
 * the ranked options).
 */
public class PushVoteFragmentView extends NavFragmentView<NavDoc, PushVoteNavFragment> {

    private final PushVoteViewHolder viewHolder;
    /**
     * Passed unchanged to every adapter show creates; this view never calls it.
     */
    private final PushVoteNavFragment.Voting castVoteCallback;
    /**
     * The last mode given to show, null included; setChartType checks it before drawing.
     */
    private PushVoteNavFragment.Mode mode;
    private VotingRecyclerAdapter adapter;
    private List<VotingOption> options = new ArrayList<>();

    public PushVoteFragmentView(PushVoteNavFragment frg, NavDoc navDoc, ViewGroup view,
                                PushVoteNavFragment.Voting castVoteCallback) {
        super(frg, navDoc, view);
        this.castVoteCallback = castVoteCallback;
        viewHolder = new PushVoteViewHolder(view);
        viewHolder.list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Setup runs here in the constructor, once the view holder and list layout manager exist.
        setupViews();
    }

    @Override
    public PushVoteViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void setupViews() {
        setupToolBar();
    }

    @Override
    public void themeViews() {
        super.themeViews();
        themeToolBar();
        JsonNode navDirectives = getNavThemeDirectives();
        Themer.themeBackgroundView("view", getView(), navDirectives);
        Themer.themeTextView("title", viewHolder.title, navDirectives);
        Themer.themeTextView("subtitle", viewHolder.description, navDirectives);
        Themer.themeTextView("title", viewHolder.waitingTitle, navDirectives);
        Themer.themeButton("button", viewHolder.waitingButton, navDirectives);
    }

    public void setLoading(boolean loading) {
        viewHolder.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @SuppressWarnings("unchecked")
    public void show(PushVoteNavFragment.Mode mode, Bundle params) {
        this.mode = mode;
        // A null mode is stored but leaves every layout as it was.
        if (mode == null) {
            return;
        }
        // The waiting and voting layouts are exclusive, so exactly one of them is visible.
        boolean waiting = mode == PushVoteNavFragment.Mode.WAITING;
        viewHolder.waitingLayout.setVisibility(waiting ? View.VISIBLE : View.GONE);
        viewHolder.votingLayout.setVisibility(waiting ? View.GONE : View.VISIBLE);

        if (waiting) {
            showWaiting(params);
            return;
        }

        // Empty or missing texts hide their views through setText.
        setText(viewHolder.title, params.getString(PushVoteNavFragment.PARAM_VOTING_QUESTION_TITLE));
        setText(viewHolder.description, params.getString(PushVoteNavFragment.PARAM_VOTING_QUESTION_HINT));

        // A missing options entry becomes an empty list, so the adapter and chart never get null.
        ArrayList<VotingOption> list = (ArrayList<VotingOption>) params.getSerializable(PushVoteNavFragment.PARAM_VOTING_OPTIONS_LIST);
        options = list != null ? list : new ArrayList<>();
        // Before layout the list reports a height of 0, so the whole view's height is passed
        // instead.
        int height = viewHolder.list.getHeight() > 0 ? viewHolder.list.getHeight() : getView().getHeight();
        // A new adapter is built on every show, so rows from an earlier mode are never reused.
        adapter = new VotingRecyclerAdapter(options, mode, height, castVoteCallback, getNavThemeDirectives());
        viewHolder.list.setAdapter(adapter);

        // Only results mode shows a chart; any other mode removes the old chart views and hides
        // the container.
        if (mode == PushVoteNavFragment.Mode.RESULT) {
            viewHolder.chartContainer.setVisibility(View.VISIBLE);
            showChart(getNavFragment().getDefaultChartType());
        } else {
            viewHolder.chartContainer.removeAllViews();
            viewHolder.chartContainer.setVisibility(View.GONE);
        }
    }

    private void showWaiting(Bundle params) {
        setText(viewHolder.waitingTitle, params.getString(PushVoteNavFragment.PARAM_WAITING_TITLE));
        String imageUrl = params.getString(PushVoteNavFragment.PARAM_WAITING_IMAGE_URL);
        // The image is loaded only for a non-empty URL; otherwise it is hidden.
        if (TextUtils.isEmpty(imageUrl)) {
            viewHolder.waitingImage.setVisibility(View.GONE);
        } else {
            viewHolder.waitingImage.setVisibility(View.VISIBLE);
            ImageHelper.loadImage(imageUrl, viewHolder.waitingImage);
        }
        String buttonText = params.getString(PushVoteNavFragment.PARAM_WAITING_BUTTON_TEXT);
        AppScriptInfo action = (AppScriptInfo) params.getSerializable(PushVoteNavFragment.PARAM_WAITING_ACTION);
        // The button needs both a label and an action; if either is missing it is hidden, and any
        // old listener stays in place, unreachable.
        if (TextUtils.isEmpty(buttonText) || action == null) {
            viewHolder.waitingButton.setVisibility(View.GONE);
        } else {
            viewHolder.waitingButton.setVisibility(View.VISIBLE);
            viewHolder.waitingButton.setText(buttonText);
            // The tap goes through the same runscript event that note parents use.
            viewHolder.waitingButton.setOnClickListener(v -> NoteFragmentView.runScript(action));
        }
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Sets the text first, then hides the view when the text is null or empty.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Draws the results again as the given chart; only while results are shown.
     */
    public void setChartType(PushVoteNavFragment.ChartType chartType) {
        // Outside results mode, or for a null type, nothing is redrawn.
        if (mode != PushVoteNavFragment.Mode.RESULT || chartType == null) {
            return;
        }
        showChart(getNavFragment().getDefaultChartType());
    }

    private void showChart(Chart chart) {
        viewHolder.chartContainer.removeAllViews();
        // The container is emptied first so only one chart shows; a Chart that is not a View
        // leaves it empty.
        if (chart instanceof View) {
            viewHolder.chartContainer.addView((View) chart, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            chart.show(options);
        }
    }

    public void refreshAdapter(int position) {
        // Positions outside 0 to itemCount-1, or a call before any adapter exists, are ignored.
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }

    public static class PushVoteViewHolder extends NavFragmentViewHolder {
        protected final ProgressBar progress;
        protected final View waitingLayout;
        protected final TextView waitingTitle;
        protected final ImageView waitingImage;
        protected final Button waitingButton;
        protected final View votingLayout;
        protected final TextView title;
        protected final TextView description;
        protected final FrameLayout chartContainer;
        protected final RecyclerView list;

        public PushVoteViewHolder(View view) {
            super(view);
            progress = view.findViewById(R.id.push_vote_progress);
            waitingLayout = view.findViewById(R.id.waiting_layout);
            waitingTitle = view.findViewById(R.id.waiting_title);
            waitingImage = view.findViewById(R.id.waiting_image);
            waitingButton = view.findViewById(R.id.waiting_button);
            votingLayout = view.findViewById(R.id.voting_layout);
            title = view.findViewById(R.id.question_title);
            description = view.findViewById(R.id.question_description);
            chartContainer = view.findViewById(R.id.chart_container);
            list = view.findViewById(R.id.options_list);
        }
    }
}
