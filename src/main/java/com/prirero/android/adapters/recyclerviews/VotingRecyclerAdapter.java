/*
 * Shows voting options as rows, either as selectable questions or as results with vote count,
 * percentage and rank, depending on the mode fixed at construction. In RESULT mode the constructor
 * sums all votes and builds a map from vote count to rank, and each result row reads both when it
 * is bound. onBindViewHolder fills the row and then runs an entrance animation that slides rows up
 * from below the list with staggered delays. Once binding falls behind that stagger schedule,
 * entrance animations stop for good. Item ids come from each option's server value, with stable
 * ids enabled.
 */
package com.prirero.android.adapters.recyclerviews;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.PushVoteNavFragment;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.helpers.ViewHelper;
import com.prirero.android.helpers.VotingHelper;
import com.prirero.android.models.voting.VotingOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter used on the voting screens for displaying the questions and results.
 */
public class VotingRecyclerAdapter extends RecyclerView.Adapter<VotingRecyclerAdapter.VotingViewHolder> {

    //region Animations
    public static final int ANIMATION_DELAY = 40;
    /**
     * Each row slides for 600 ms, and row n waits n * 40 ms before it starts.
     */
    public static final int ANIMATION_DURATION = 600;
    /**
     * Highest layout position already handled by the entrance logic, whether it was animated or
     * skipped; starts at -1 so position 0 counts as new.
     */
    private int lastAnimatedBind = -1;
    /**
     * Time at which position 0 was bound; later positions measure their stagger deadline from it.
     */
    private long firstAnimationTimestamp;
    /**
     * Once set it is never cleared, so no later row gets an entrance animation.
     */
    private boolean stopEnterAnimations = false;
    //endregion

    private final DisplayImageOptions cacheOnDiskOptions;

    /**
     * Used as the starting vertical offset, so each animated row begins below the visible list.
     */
    private final int recyclerViewHeight;
    private final PushVoteNavFragment.Mode mode;
    private List<VotingOption> list = new ArrayList<>();
    /**
     * Sum of all options' votes, computed only in RESULT mode; it is the denominator for every
     * row's percentage.
     */
    private int totalAbsoluteValue;
    /**
     * Maps a vote count to its rank. It stays null outside RESULT mode, and only result rows read
     * it.
     */
    private SparseIntArray ranks;
    private final PushVoteNavFragment.Voting votingListener;
    private final JsonNode theme;

    public VotingRecyclerAdapter(final List<VotingOption> list, final PushVoteNavFragment.Mode mode, final int recyclerViewHeight, final PushVoteNavFragment.Voting votingListener,
                                 final JsonNode theme) {
        cacheOnDiskOptions = PrireRoApplication.getInstance().getImageOptionBuilder().cacheOnDisk(true).build();
        // The adapter keeps the caller's list reference rather than a copy of it.
        this.list = list;
        this.mode = mode;
        this.recyclerViewHeight = recyclerViewHeight;
        this.votingListener = votingListener;
        this.theme = theme;
        // The total and the ranks are computed only here, so later changes made through getList do
        // not update them.
        if (mode == PushVoteNavFragment.Mode.RESULT) {
            updateTotalAbsoluteValue();
            generateRanking();
        }
        // setHasStableIds throws if the adapter already has observers. A freshly built adapter has
        // none, so the check always passes.
        if (!hasObservers()) {
            //noinspection ConstantConditions
            setHasStableIds(true);
        }
    }

    /**
     * Calculates the sum of all voting options votes.
     */
    private void updateTotalAbsoluteValue() {
        // Reset first so that a repeated call does not add to an old total.
        totalAbsoluteValue = 0;
        for (final VotingOption userAnswer : list) {
            totalAbsoluteValue += userAnswer.getAbsoluteValue();
        }
    }

    /**
     * Calculates the ranking based on the vote count of each option. The result is stored in a SparseIntArray,
     * where the key is the vote count and the value is the ranking.
     */
    private void generateRanking() {
        ranks = new SparseIntArray();
        final List<VotingOption> sortedAnswers = new ArrayList<>(list);
        // Ordering comes from VotingOption's own compareTo.
        Collections.sort(sortedAnswers);
        int currentRank = 1;
        // Reading index 0 requires a non-empty list in RESULT mode.
        int currentScore = sortedAnswers.get(0).getAbsoluteValue();
        ranks.put(currentScore, currentRank);
        for (int i = 1; i < sortedAnswers.size(); i++) {
            final int checkedScore = sortedAnswers.get(i).getAbsoluteValue();
            // The rank only advances when a lower score appears, so ties share the rank of their
            // first occurrence. With options ordered as 10, 7, 7, 3 the map becomes 10→1, 7→2,
            // 3→4.
            if (checkedScore < currentScore) {
                currentRank = i + 1;
                currentScore = checkedScore;
            }
            // Runs on every pass, so tied scores just rewrite the same key with the same rank.
            ranks.put(currentScore, currentRank);
        }
    }

    @Override
    public VotingViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        VotingViewHolder viewHolder = null;
        // There is a single view type, so the holder class is chosen by the adapter's mode, not by
        // viewType.
        switch (mode) {
            case QUESTION:
                viewHolder = new QuestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_voting_question, parent, false));
                break;

            case RESULT:
                viewHolder = new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_voting_result, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public long getItemId(final int position) {
        // With stable ids on, each option's server value must be unique within the list.
        return list.get(position).getServerValue();
    }

    @Override
    public void onBindViewHolder(final VotingViewHolder holder, final int position) {
        holder.bindView(list.get(position));
        // The animation is keyed on the holder's layout position.
        animateFirstBind(holder, holder.getLayoutPosition());
    }

    /**
     * Animates the items entrance to the list.
     * Each item has a different start delay so all of them are animating at different times.
     *
     * @param holder the row holder.
     */
    private void animateFirstBind(final VotingViewHolder holder, final int position) {
        // A row animates at most once, the first time a position beyond every earlier one is
        // bound. Rows bound again after scrolling back take the else branch.
        if (position > lastAnimatedBind) {
            lastAnimatedBind = position;
            if (position == 0) {
                firstAnimationTimestamp = System.currentTimeMillis();
            } else if (stopEnterAnimations || System.currentTimeMillis() > firstAnimationTimestamp + position * ANIMATION_DELAY) {
                stopEnterAnimations = true;
                return;
            }

            // Posting defers the translate-and-animate until the view processes its message queue,
            // after binding has returned.
            holder.itemView.post(() -> {
                holder.itemView.setTranslationY(recyclerViewHeight);
                holder.itemView.animate()
                        .translationY(0.0f)
                        .setInterpolator(new DecelerateInterpolator(3.0f))
                        .setDuration(ANIMATION_DURATION)
                        .setStartDelay(position * ANIMATION_DELAY)
                        .start();
            });
        } else {
            // Positions at or below lastAnimatedBind do not animate again; their view state is
            // reset through ViewHelper instead.
            ViewHelper.resetViewState(holder.itemView);
        }
    }

    @Override
    public void onViewDetachedFromWindow(final VotingViewHolder holder) {
        // A row that leaves the window also gets its view state reset before the default handling
        // runs.
        ViewHelper.resetViewState(holder.itemView);
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(final VotingViewHolder holder) {
        // Clearing the image keeps a recycled row from briefly showing the previous option's
        // picture.
        holder.image.setImageDrawable(null);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<VotingOption> getList() {
        return list;
    }

    /**
     * Base view holder for the two types of voting options.
     */
    abstract class VotingViewHolder extends RecyclerView.ViewHolder {
        protected View background;
        protected TextView title;
        protected TextView description;
        protected ImageView image;

        public VotingViewHolder(final View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.rowContent);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            image = itemView.findViewById(R.id.image);

            // Theming runs once when a holder is created, not on every bind.
            Themer.themeBackgroundView("background_view", background, theme);
            Themer.themeTextView("title", title, theme);
            Themer.themeTextView("subtitle", description, theme);
        }

        /**
         * Call this method when the data must be updated to this view holder.
         *
         * @param votingOption a {@link VotingOption} containing the information that should be used for display.
         */
        public void bindView(final VotingOption votingOption) {
            // An empty label sets the title to GONE so that the layout collapses its space.
            if (TextUtils.isEmpty(votingOption.getLabel())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(votingOption.getLabel());
            }
            if (TextUtils.isEmpty(votingOption.getDescription())) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(votingOption.getDescription());
            }
            // The old image is cleared before a new load so that a reused row never shows a stale
            // picture.
            image.setImageDrawable(null);
            if (TextUtils.isEmpty(votingOption.getImageUrl())) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) image.getLayoutParams();
                // Depends on the description's visibility having been set above. The image is
                // anchored under the description when it is shown and under the title otherwise.
                constraintLayoutParams.topToBottom = description.getVisibility() == View.VISIBLE ? description.getId() : title.getId();
                image.setLayoutParams(constraintLayoutParams);
                // Loads the image from its URL with disk caching, passing ImageHelper's listener
                // for the load result.
                ImageLoader.getInstance().displayImage(votingOption.getImageUrl(), image, cacheOnDiskOptions, ImageHelper.getHideOnFailImageListener());
            }
        }
    }

    /**
     * QuestionViewHolder is used when creating or binding the holder to the data.
     * It displays a loading indicator while the option is loading and a check mark when the option is selected.
     */
    private class QuestionViewHolder extends VotingViewHolder {
        private final ProgressBar progressBar;
        private final ImageView check;

        private QuestionViewHolder(final View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.loadingIndicator);
            check = itemView.findViewById(R.id.check);

            // One theme color, taken from "checkmark_color" after Mustache processing, tints both
            // the check mark and the loading spinner.
            int color = ThemeHelper.getInstance().parseColor(MustacheHelper.execute(theme.path("checkmark_color").asText(), null));
            check.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            //set theme color to progressbar
            Drawable progressDrawable = progressBar.getIndeterminateDrawable();
            // The progress bar's indeterminate drawable is tinted with the same color and set back
            // on the progress bar.
            progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            progressBar.setIndeterminateDrawable(progressDrawable);
        }

        @Override
        public void bindView(final VotingOption votingOption) {
            super.bindView(votingOption);
            // Both indicators are hidden first so that a reused row loses its old state. Loading
            // wins over selected, so at most one indicator shows.
            progressBar.setVisibility(View.GONE);
            check.setVisibility(View.GONE);
            if (votingOption.isLoading()) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (votingOption.isSelected()) {
                check.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on each bind so that it refers to the current option. The
            // position is read at click time, and clicks do nothing without a listener.
            background.setOnClickListener(v -> {
                if (votingListener != null) {
                    votingListener.onOptionSelected(votingOption, getAdapterPosition());
                }
            });
        }
    }

    /**
     * ResultViewHolder is used when creating or binding the holder to the data.
     * It should display the percentage of the votes that the answer has taken.
     * The {@link View} which is used for displaying the percentage must change color to the answers color for easy identification.
     * <p>
     * At the bottom of the answer it should display the total votes and the ranking.
     */
    private class ResultViewHolder extends VotingViewHolder {
        private final View color;
        private final TextView votesCount;
        private final TextView votesLabel;
        private final TextView votesPercent;
        private final TextView rankLabel;
        private final TextView rankValue;

        private ResultViewHolder(final View itemView) {
            super(itemView);
            color = itemView.findViewById(R.id.answerColor);
            votesCount = itemView.findViewById(R.id.votesCount);
            votesLabel = itemView.findViewById(R.id.votesLabel);
            votesPercent = itemView.findViewById(R.id.votesPercent);
            rankLabel = itemView.findViewById(R.id.rankLabel);
            rankValue = itemView.findViewById(R.id.rankValue);
        }

        @Override
        public void bindView(final VotingOption votingOption) {
            super.bindView(votingOption);
            int color;
            // If parsing the option's color string throws any of the three caught exceptions, the
            // theme's primary color is used instead.
            try {
                color = Color.parseColor(votingOption.getColor());
            } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
                color = Themer.getColorPrimary();
            }
            // Tints the swatch view's background drawable, so the layout must give that view a
            // background.
            this.color.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            votesCount.setText(String.valueOf(votingOption.getAbsoluteValue()));
            votesCount.setTextColor(color);
            // The singular key is used only for exactly one vote, so 0 votes reads as plural.
            votesLabel.setText(" ".concat(TrHelper.getInstance().find(votingOption.getAbsoluteValue() != 1 ? "push_voting_nav.votes" : "push_voting_nav.vote")).concat(", "));
            // The percentage is worked out from this option's votes and the total computed in the
            // constructor.
            votesPercent.setText(VotingHelper.getPercent(votingOption.getAbsoluteValue(), totalAbsoluteValue));
            votesPercent.setTextColor(color);
            // Options with zero votes show no rank, although the rank text is still set below.
            rankLabel.setVisibility(votingOption.getAbsoluteValue() > 0 ? View.VISIBLE : View.GONE);
            rankValue.setVisibility(votingOption.getAbsoluteValue() > 0 ? View.VISIBLE : View.GONE);
            rankLabel.setText(", ".concat(TrHelper.getInstance().find("push_voting_nav.rank").concat(" ")));
            // The rank is looked up by vote count, so tied options show the same rank. For
            // example, with votes 10, 7, 7, 3, both options with 7 votes show rank 2.
            rankValue.setText(String.valueOf(ranks.get(votingOption.getAbsoluteValue())));
            rankValue.setTextColor(color);
        }
    }
}
