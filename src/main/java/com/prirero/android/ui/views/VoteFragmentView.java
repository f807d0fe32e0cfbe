/*
 * Builds the voting panel: setupViews creates one button per entry in the session's vote info,
 * with a label rendered from a template and the vote value stored as the button's tag. A shared
 * click listener passes positive values to the callback set by setButtonCallBack. The nav doc
 * given to setParentNavDoc is what translate and getNavThemeDirectives read, so it should be set
 * before the view is set up or themed. The loading-dialog methods show, update and hide one reused
 * ProgressDialog.
 */
package com.prirero.android.ui.views;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.VoteFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VoteFragmentView extends CoreFragmentView {

    /**
     * One listener serves every vote button and tells them apart by tag.
     */
    protected VoteCastListener voteCastListener = new VoteCastListener();
    protected List<Map<String, Object>> values;
    private VoteViewHolder voteViewHolder;
    protected VoteFragment.VoteButtonClickCallBack voteButtonClickCallBack;
    private InteractiveSession interactiveSession;
    protected VoteCommentNavDoc voteCommentNavDoc;
    protected ProgressDialog loadingDialog;

    private class VoteViewHolder extends FragmentViewHolder {

        protected final View container;

        protected final ViewGroup voteButtonContainer;

        protected final List<Button> buttons = new ArrayList<Button>();
        protected final TextView selectAnswer;

        public VoteViewHolder(View view) {
            super(view);
            container = view;
            voteButtonContainer = view.findViewById(R.id.vote_button_container);
            selectAnswer = view.findViewById(R.id.select_answer_text);
        }
    }

    public VoteFragmentView(VoteFragment frg, InteractiveSession interactiveSession, View view) {
        super(frg, view);
        this.interactiveSession = interactiveSession;
        voteViewHolder = new VoteViewHolder(view);
    }

    public String translate(String key) {
        try {
            // When the nav doc is not set or the lookup throws, the key is returned unchanged.
            key = getTrHelper().findNative(key, voteCommentNavDoc.getNavType().getNavString(), voteCommentNavDoc.getI18n());
        } catch (Exception e) {
            // do nothing, leave key as is
        }
        return key;
    }

    /**
     * Show loading dialog with the translated message
     */
    public void showLoadingDialog(String msg) {
        // Does nothing when the fragment has no activity.
        if (getFragment().getActivity() != null) {
            if (loadingDialog == null) {
                // The first call creates an indeterminate dialog with an empty title. Later calls
                // reuse it and only change the message.
                loadingDialog = ProgressDialog.show(getFragment().getActivity(), "", translate(msg), true);
            } else {
                loadingDialog.setMessage(translate(msg));
                loadingDialog.show();
            }
        }
    }

    /**
     * Update text message and hide the loading dialog style wheel after one second.
     */
    public synchronized void updateTextAndHideLoadingDialog(String msg) {
        // Has no effect if the dialog was never created. The new message appears at once, and
        // hiding is posted to run 1000 ms later on the container's message queue.
        if (loadingDialog != null) {
            loadingDialog.setMessage(translate(msg));
            getViewHolder().container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                }
            }, 1000);
        }
    }

    /**
     * Hide loading dialog
     */
    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            // Hidden rather than discarded, so showLoadingDialog can show the same instance again.
            loadingDialog.hide();
        }
    }

    @Override
    public VoteViewHolder getViewHolder() {
        return voteViewHolder;
    }

    @Override
    public void setupViews() {
        if (interactiveSession != null) {
            values = (List<Map<String,Object>>) interactiveSession.getVoteInfo().get("values");

            LayoutInflater inflater = LayoutInflater.from(getFragment().getActivity());

            int buttonWidth;

            // Phones get full-width buttons. Tablets get a fixed width, from 480 passed through
            // DeviceHelper.toDensity.
            if (!PrireRoApplication.getInstance().isTablet()) {
                buttonWidth = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                buttonWidth = (int) DeviceHelper.toDensity(480);
            }
            // One layout-params object, with 5-pixel top and bottom margins, is shared by all
            // buttons.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = 5;
            lp.bottomMargin = 5;

            for (Map<String, Object> buttonValues : values) {
                Button button = (Button) inflater.inflate(R.layout.button_voting, null);
                // Removing "label" and "value" leaves only the template variables in the map. This
                // changes the maps held in the session's vote info.
                String labelTemplate = (String) buttonValues.remove("label");
                Integer votingValue = CouchTyper.toInt(buttonValues.remove("value"));

                RenderValues globalValues = new RenderValues();
                globalValues.putAll(buttonValues);
                // The label template is rendered with the remaining entries of the option.
                String labelText = MustacheHelper.execute(labelTemplate, globalValues);

                button.setText(labelText);
                button.setContentDescription(labelText);
                // The tag carries the vote value that VoteCastListener reads.
                button.setTag(votingValue);

                button.setOnClickListener(voteCastListener);
                button.setLayoutParams(lp);
                voteViewHolder.voteButtonContainer.addView(button);
                voteViewHolder.buttons.add(button);
            }

            // Runs after the loop so that every button has been added to the list it themes.
            themeButtons();

            String votingQuestion = CouchTyper.toString(interactiveSession.getVoteInfo().get("title"));
            String votingTitle;
            // Uses the translated "voting_title" when the vote info has no title or an empty one.
            if (Strings.isNullOrEmpty(votingQuestion)) {
                votingTitle = translate("voting_title");
            } else {
                votingTitle = votingQuestion;
            }
            voteViewHolder.selectAnswer.setText(votingTitle);
        }
    }

    protected void themeButtons() {
        final JsonNode navDirectives = getNavThemeDirectives();
        final EventTheme eventTheme = getThemeHelper().getEventTheme();

        // Row directives are computed once and applied to every button alike.
        JsonNode rowDirectives = eventTheme.getRow(null, navDirectives, MissingNode.getInstance());
        for (Button button : voteViewHolder.buttons) {
            Themer.themeButton("button", button, rowDirectives);
        }
    }

    @Override
    public void themeViews() {
        super.themeViews();
        final JsonNode navDirectives = getNavThemeDirectives();

        // Themes only the container and the title; buttons are themed separately by themeButtons.
        Themer.themeBackgroundView("content_view", voteViewHolder.container, navDirectives);
        Themer.themeTextView("title", voteViewHolder.selectAnswer, navDirectives);
    }

    @Override
    public void showProgressBar() {

    }

    @Override
    public void hideProgressBar() {

    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        themeViews();
        // Buttons are themed again as well, since themeViews does not cover them.
        themeButtons();
    }

    public JsonNode getNavThemeDirectives() {
        final EventTheme currentTheme = getThemeHelper().getEventTheme();
        return currentTheme.getNav(voteCommentNavDoc);
    }

    public void setButtonCallBack(VoteFragment.VoteButtonClickCallBack listener) {
        voteButtonClickCallBack = listener;
    }

    public void setParentNavDoc(VoteCommentNavDoc parentNav) {
        voteCommentNavDoc = parentNav;
    }

    private class VoteCastListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Integer votingValue = (Integer) view.getTag();

            // Only positive values are forwarded. A null tag, zero or a negative value does
            // nothing.
            if (votingValue != null && votingValue > 0) {
                voteButtonClickCallBack.handleVoteButtonClick(votingValue);
            }
        }
    }
}
