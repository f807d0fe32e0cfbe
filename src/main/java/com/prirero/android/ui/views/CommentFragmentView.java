/*
 * Drives the comment entry form of a vote/comment screen: a text field, a send button, an
 * anonymous switch, an optional replier picker and an error line, each found once by
 * CommentViewHolder. Labels go through translate, which looks keys up against the parent nav doc
 * and falls back to the raw key, so setParentNavDoc must be called before setupViews, themeViews
 * or any translated message. A replier is chosen through setupReplierPicker, which opens
 * ReplierPickerDialog with this view as listener. onItemSelected then stores the row's raw data,
 * which getReplierPid and getReplierLabel render with the templates set by
 * setReplierRenderingTemplate.
 */
package com.prirero.android.ui.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.adapters.listviews.ModelAdapter;
import com.prirero.android.dialogs.ReplierPickerDialog;
import com.prirero.android.fragments.CommentFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.Map;

public class CommentFragmentView extends CoreFragmentView implements ReplierPickerDialog.ReplierPickerDialogListener {

    protected static final String TAG = CommentFragmentView.class.getSimpleName();

    protected VoteCommentNavDoc mParentNavDoc;
    protected CommentViewHolder mHolder;

    protected String mReplierLabelTemplate;
    protected String mReplierPidTemplate;

    /**
     * Raw data of the replier picked in the dialog. Null means none is chosen, which is what
     * isReplierChosen tests and what clearReplier restores.
     */
    private Map<String, Object> mReplierInfo;
    private InteractiveSession interactiveSession;

    public CommentFragmentView(CommentFragment frg, InteractiveSession interactiveSession, View view){
        super(frg, view);
        this.interactiveSession = interactiveSession;
        this.mHolder = new CommentViewHolder(view);
    }

    /**
     * Looks up the native text for a key within the parent nav doc's nav type and i18n data. Any
     * failure is swallowed and the key itself is returned, including a null mParentNavDoc before
     * setParentNavDoc, so "send_comment_btn" would then show as that literal string.
     */
    public String translate(String key)
    {
        try {
            key = getTrHelper().findNative(key, mParentNavDoc.getNavType().getNavString(), mParentNavDoc.getI18n());
        } catch (Exception e) {
            // cannot translate
            // do nothing
        }
        return key;
    }

    @Override
    public void displayToast(String message) {
        // The message is treated as a translation key, so text with no translation is shown
        // unchanged; the snackbar overloads below do the same.
        super.displayToast(translate(message));
    }

    @Override
    public void displaySnackbar(String message, int duration) {
        super.displaySnackbar(translate(message), duration);
    }

    @Override
    public void displaySnackbar(String message) {
        super.displaySnackbar(translate(message));
    }

    @Override
    public CommentViewHolder getViewHolder() {
        return mHolder;
    }

    @Override
    public void setupViews() {
        try {
            // The switch is shown when the flag is absent or false, and hidden only when it is
            // true. A non-Boolean value or a failure reading the comment settings lands in the
            // catch, which only logs, so the switch keeps the visibility the layout gave it.
            Boolean anonHidden = (Boolean) interactiveSession.getComments().get("anonymous_switch_hidden");

            if (anonHidden == null || !anonHidden.booleanValue())
            {
                showAnonymousToggle(true);
            }
            else
            {
                showAnonymousToggle(false);
            }
        }

        catch(Exception e)
        {
            PrireRoLog.w(TAG, "Failed to locate anonymous switch setting", e);
        }

        mHolder.questionEdit.setHint(translate("comment_title"));
        mHolder.sendQuestionButton.setText(translate("send_comment_btn"));
        mHolder.sendQuestionButton.setContentDescription(translate("send_comment_btn"));

        mHolder.anonymousText.setText(translate("send_anonymously"));
        mHolder.anonymousToggle.setContentDescription(translate("send_anonymously"));

        mHolder.toLabel.setText(translate("comment_to"));
        mHolder.toLabel.setContentDescription(translate("comment_to"));

        mHolder.replierLabel.setHint(translate("replier_label_placeholder"));
        mHolder.replierLabel.setContentDescription(translate("replier_label_placeholder"));
    }

    /**
     * Form controls take the parent nav doc's directives, while the replier row is styled from the
     * event theme's separate votecommentreplier_row nav.
     */
    @Override
    public void themeViews() {
        super.themeViews();
        JsonNode navDirectives = getNavThemeDirectives();
        Themer.themeBackgroundView("content_view", mHolder.getView(), navDirectives);
        Themer.themeTextView("subtitle", mHolder.anonymousText, navDirectives);

        Themer.themeTextField("textfield", mHolder.questionEdit, navDirectives);
        // The transparent background set right after this overrides whatever background the themed
        // button received, so that call must stay after themeButton.
        Themer.themeButton("button", mHolder.sendQuestionButton, navDirectives);

        // we don't want a background for this
        mHolder.sendQuestionButton.setBackgroundColor(Color.parseColor("#00000000"));

        JsonNode replierDirectives = getThemeHelper().getEventTheme().getNav("votecommentreplier_row");
        Themer.themeBackgroundView("view", mHolder.replierContainer, replierDirectives);
        Themer.themeTextView("title", mHolder.toLabel, replierDirectives);
        Themer.themeTextView("subtitle", mHolder.replierLabel, replierDirectives);
    }

    /**
     * The base reThemeViews does nothing, so all restyling on a theme change comes from
     * themeViews.
     */
    @Override
    public void reThemeViews() {
        super.reThemeViews();
        themeViews();
    }

    public JsonNode getNavThemeDirectives() {
        EventTheme currentTheme = getThemeHelper().getEventTheme();
        return currentTheme.getNav(mParentNavDoc);
    }

    public boolean getAnonymousStatus() {
        return mHolder.anonymousToggle.isChecked();
    }

    /**
     * The text is trimmed first, so whitespace-only input counts as no question: "  \n" gives
     * false.
     */
    public boolean hasQuestion() {
        return !Strings.isNullOrEmpty(mHolder.questionEdit.getText().toString().trim());
    }

    /**
     * Removes CR and LF characters but does not trim, so "a\nb " becomes "ab ", while hasQuestion
     * judges the trimmed text.
     */
    public String getQuestion() {
        return mHolder.questionEdit.getText().toString().replace("\n", "").replace("\r", "");
    }

    /**
     * Clears the field and hides the soft keyboard for it through the fragment's activity. The
     * anonymous switch and the chosen replier are left as they are.
     */
    public void clearComment() {
        mHolder.questionEdit.setText("");
        DeviceHelper.hideKeyboard(getFragment().getActivity(), mHolder.questionEdit);
    }

    /**
     * Renders the pid template from setReplierRenderingTemplate against the data stored by
     * onItemSelected. Check isReplierChosen first to know whether any data is present.
     */
    public String getReplierPid() {
        return MustacheHelper.execute(mReplierPidTemplate, new RenderValues(mReplierInfo));
    }

    public String getReplierLabel() {
        return MustacheHelper.execute(mReplierLabelTemplate, new RenderValues(mReplierInfo));
    }


    /**
     * The container starts GONE from the holder constructor, so the replier row stays hidden until
     * this is called.
     */
    public void showReplier() {
        mHolder.replierContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the choice and blanks the label but leaves the container visible, so the placeholder
     * hint from setupViews shows again.
     */
    public void clearReplier() {
        mReplierInfo = null;
        mHolder.replierLabel.setText("");
    }

    public boolean isReplierChosen() {
        return mReplierInfo != null;
    }

    public void showAnonymousToggle(boolean show) {
        mHolder.anonymousToggle.setVisibility(show ? View.VISIBLE : View.GONE);
        mHolder.anonymousText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setParentNavDoc(VoteCommentNavDoc navDoc) {
        mParentNavDoc = navDoc;
    }

    public void setSendQuestionClickListener(View.OnClickListener clickListener) {
        mHolder.sendQuestionButton.setOnClickListener(clickListener);
    }

    /**
     * Finds each form control once in the inflated layout. The question field requests focus at
     * construction, and the replier container is hidden whatever the layout says, to be revealed
     * only by showReplier.
     */
    public class CommentViewHolder extends FragmentViewHolder {
        protected final TextView anonymousText;
        protected final SwitchCompat anonymousToggle;
        public final EditText questionEdit;
        protected final Button sendQuestionButton;
        protected final LinearLayout replierContainer;
        protected final TextView toLabel;
        protected final TextView replierLabel;
        protected final TextView errorMessage;

        public CommentViewHolder(View view) {
            super(view);

            this.anonymousText =  view.findViewById(R.id.text_anonymous);
            this.anonymousToggle = view.findViewById(R.id.toggle_anonymous);
            this.questionEdit = view.findViewById(R.id.edit_question);
            this.questionEdit.requestFocus();
            this.sendQuestionButton = view.findViewById(R.id.button_send_question);

            this.replierContainer = getView().findViewById(R.id.replier_container);
            this.toLabel = getView().findViewById(R.id.label_to);
            this.replierLabel = getView().findViewById(R.id.replier);
            this.errorMessage = getView().findViewById(R.id.error_message);

            // overwrite visibility value set in layout
            this.replierContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the label and pid Mustache templates from the replier list nav doc. This must run
     * before a replier is selected or rendered, since onItemSelected and both getters use these
     * fields.
     */
    public void setReplierRenderingTemplate(NavDoc replierList) {
        mReplierLabelTemplate =  replierList.getMustacheTemplate("label");
        mReplierPidTemplate =  replierList.getMustacheTemplate("pid");
    }

    public void showErrorMessage() {
        // Uses the global TrHelper key rather than translate, so this text does not depend on the
        // parent nav doc.
        mHolder.errorMessage.setText(TrHelper.getInstance().find("nav_qna.no_connectivity"));
        mHolder.errorMessage.setVisibility(View.VISIBLE);
    }

    public void hideErrorMessage() {
        mHolder.errorMessage.setVisibility(View.GONE);
    }

    public CommentViewHolder getHolder() {
        return mHolder;
    }

    /**
     * With an empty adapter no click listener is attached, so tapping the replier row opens
     * nothing. Otherwise each tap builds a fresh ReplierPickerDialog with a translated title and
     * the same adapter, and the selection comes back to onItemSelected.
     */
    public void setupReplierPicker(final ModelAdapter adapter) {
        if (adapter.getCount() == 0) return;

        mHolder.replierContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle args = new Bundle();
                args.putString("title", translate("choose_replier_title"));

                ReplierPickerDialog dialog = new ReplierPickerDialog();
                dialog.setArguments(args);
                dialog.setModelAdapter(adapter);
                dialog.setListener(CommentFragmentView.this);
                dialog.show(getFragmentManager(), "replier_picker");
            }
        });
    }

    @Override
    public void onItemSelected(BaseRowInfo rowInfo) {
        mReplierInfo = rowInfo.rawData;
        String replierText = MustacheHelper.execute(mReplierLabelTemplate, rowInfo.rawData);
        mHolder.replierLabel.setText(replierText);

    }
}
