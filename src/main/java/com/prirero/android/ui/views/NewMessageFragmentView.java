/*
 * Shows a form for writing a new message, with recipients chosen from auto-complete suggestions
 * and a free-text message body. Picking a suggestion adds the person to selectedRecipients, adds a
 * removable chip and takes the person out of the suggestion adapter. Removing the chip reverses
 * both steps. Moving focus to the body collapses the chips into one comma-joined line, and tapping
 * that line expands them again. During sending, setInputsEnabled turns editing off and back on,
 * and every getter reads from selectedRecipients in the order people were picked.
 */
package com.prirero.android.ui.views;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.flexbox.FlexboxLayout;
import com.prirero.android.R;
import com.prirero.android.fragments.NewMessageNavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.elements.PrireRoAutoCompleteView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A new message: recipients picked from suggestions as the user types (shown as chips, each
 * removable with a tap, or collapsed into one line of names), and the message body.
 */
public class NewMessageFragmentView extends NavFragmentView<MessageNavDoc, NewMessageNavFragment> implements MessagingView {

    private final NewMessageViewHolder viewHolder;
    /**
     * Picked recipients in pick order, at most one per id because addRecipient checks ids first.
     * The chips, the id set, the participant map and the collapsed summary all read from this
     * list.
     */
    private final List<NewMessageNavFragment.Recipient> selectedRecipients = new ArrayList<>();
    /**
     * Stays null until setRecipientAdapter is called, so every use checks for null first. Chosen
     * people are removed from it, and removing a chip puts the person back.
     */
    private ArrayAdapter<NewMessageNavFragment.Recipient> recipientAdapter;

    public NewMessageFragmentView(NewMessageNavFragment frg, MessageNavDoc navDoc, View fragmentView) {
        super(frg, navDoc, fragmentView);
        viewHolder = new NewMessageViewHolder(fragmentView);
    }

    @Override
    public NewMessageViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setRecipientAdapter(ArrayAdapter<NewMessageNavFragment.Recipient> recipientAdapter) {
        this.recipientAdapter = recipientAdapter;
        viewHolder.recipientAutoCompleteView.setAdapter(recipientAdapter);
    }

    @Override
    public void setupViews() {
        viewHolder.recipientsLabel.setText(translate("newmessage_nav.to"));
        viewHolder.recipientAutoCompleteView.setHint(translate("newmessage_nav.add_recipients"));
        viewHolder.messageBody.setHint(translate("newmessage_nav.message_hint"));
        // Suggestions start after a single typed character.
        viewHolder.recipientAutoCompleteView.setThreshold(1);
        viewHolder.recipientAutoCompleteView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows that are not a Recipient add nobody, but the typed text is still cleared below.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof NewMessageNavFragment.Recipient) {
                addRecipient((NewMessageNavFragment.Recipient) item);
            }
            // Empties the field after every pick, so the next name starts from a blank entry.
            viewHolder.recipientAutoCompleteView.setText("");
        });
        viewHolder.recipientsSummary.setOnClickListener(v -> expandRecipients());
        viewHolder.messageBody.setOnFocusChangeListener((v, hasFocus) -> {
            // The check for recipients keeps an empty summary line from replacing the empty chip
            // area.
            if (hasFocus && hasSelectedRecipients()) {
                collapseRecipients();
            }
        });
        setupToolBar();
        themeViews();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        themeToolBar();
        // Theming calls made before the constructor has assigned viewHolder find it null and only
        // get the toolbar themed.
        if (viewHolder == null) {
            return;
        }
        JsonNode navDirectives = getNavThemeDirectives();
        Themer.themeTextView("title", viewHolder.recipientsLabel, navDirectives);
        Themer.themeTextView("title", viewHolder.recipientsSummary, navDirectives);
        Themer.themeTextField("textfield", viewHolder.recipientAutoCompleteView, navDirectives);
        Themer.themeTextField("textfield", viewHolder.messageBody, navDirectives);
    }

    private void addRecipient(NewMessageNavFragment.Recipient recipient) {
        // Duplicates are detected by id, not by object identity, so a second Recipient object with
        // an id already chosen is ignored.
        if (getSelectedRecipientIds().contains(recipient.getId())) {
            return;
        }
        selectedRecipients.add(recipient);
        // The removal callback runs after the chip has already left the container, and it undoes
        // both the list entry and the adapter removal.
        addChip(viewHolder.recipientsContainer, recipient.getName(), () -> {
            selectedRecipients.remove(recipient);
            // Re-adds the person only when the adapter has no matching item, so repeated removals
            // cannot list the same suggestion twice.
            if (recipientAdapter != null && recipientAdapter.getPosition(recipient) < 0) {
                recipientAdapter.add(recipient);
            }
        });
        // A chosen person is not suggested again.
        if (recipientAdapter != null) {
            recipientAdapter.remove(recipient);
        }
    }

    /**
     * Adds a person chip to the container; a tap removes it and then runs onRemoved. The meeting
     * form shows its participants the same way.
     */
    static void addChip(ViewGroup container, CharSequence name, Runnable onRemoved) {
        // Inflating with attachToRoot false gives the chip the container's layout params without
        // attaching it; addView below attaches it.
        TextView chip = (TextView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.token_recipient, container, false);
        chip.setText(name);
        chip.setOnClickListener(v -> {
            // The chip is detached before onRemoved runs, so the callback already sees the
            // container without it.
            container.removeView(chip);
            onRemoved.run();
        });
        container.addView(chip);
    }

    public boolean hasSelectedRecipients() {
        return !selectedRecipients.isEmpty();
    }

    public Set<String> getSelectedRecipientIds() {
        // A LinkedHashSet keeps pick order; for example, picking "b2" and then "a1" yields ["b2",
        // "a1"].
        Set<String> ids = new LinkedHashSet<>();
        for (NewMessageNavFragment.Recipient recipient : selectedRecipients) {
            ids.add(recipient.getId());
        }
        return ids;
    }

    /**
     * The chosen recipients, person id to name.
     */
    public Map<String, String> getSelectedParticipants() {
        // Insertion order follows selectedRecipients, and ids are unique there, so no entry is
        // overwritten.
        Map<String, String> participants = new LinkedHashMap<>();
        for (NewMessageNavFragment.Recipient recipient : selectedRecipients) {
            participants.put(recipient.getId(), recipient.getName());
        }
        return participants;
    }

    /**
     * Shows the chosen recipients as one line of names instead of chips.
     */
    public void collapseRecipients() {
        List<String> names = new ArrayList<>();
        for (NewMessageNavFragment.Recipient recipient : selectedRecipients) {
            names.add(recipient.getName());
        }
        // With Ann and then Bo chosen, the summary reads "Ann, Bo"; with nobody chosen, it is
        // empty.
        viewHolder.recipientsSummary.setText(TextUtils.join(", ", names));
        viewHolder.recipientsSummary.setVisibility(View.VISIBLE);
        viewHolder.recipientsContainer.setVisibility(View.GONE);
        viewHolder.recipientAutoCompleteView.setVisibility(View.GONE);
    }

    private void expandRecipients() {
        viewHolder.recipientsSummary.setVisibility(View.GONE);
        viewHolder.recipientsContainer.setVisibility(View.VISIBLE);
        viewHolder.recipientAutoCompleteView.setVisibility(View.VISIBLE);
        // Expanding also gives focus back to the recipient field, so typing continues there.
        selectRecipientAutoCompleteView();
    }

    public void selectRecipientAutoCompleteView() {
        viewHolder.recipientAutoCompleteView.setVisibility(View.VISIBLE);
        viewHolder.recipientAutoCompleteView.requestFocus();
    }

    /**
     * Puts the focus where the user goes on: the recipients field until someone is chosen, then
     * the message body.
     */
    public void selectRecipientsOrMessageBody() {
        if (hasSelectedRecipients()) {
            viewHolder.messageBody.requestFocus();
        } else {
            selectRecipientAutoCompleteView();
        }
    }

    @NonNull
    @Override
    public String getUserInputForSending() {
        // Returns the body text exactly as typed, untrimmed; an empty body gives "".
        return viewHolder.messageBody.getText().toString();
    }

    public void clearMessageBody() {
        viewHolder.messageBody.getText().clear();
    }

    /**
     * While the message goes out, nothing can be edited.
     */
    public void onMessageDispatching() {
        setInputsEnabled(false);
    }

    public void onMessageDispatched() {
        setInputsEnabled(true);
        // Once sending finishes, editing is turned back on and the keyboard is closed from the
        // body field.
        DeviceHelper.hideKeyboard(getView().getContext(), viewHolder.messageBody);
    }

    private void setInputsEnabled(boolean enabled) {
        viewHolder.messageBody.setEnabled(enabled);
        viewHolder.recipientAutoCompleteView.setEnabled(enabled);
        viewHolder.recipientsContainer.setEnabled(enabled);
    }

    public static class NewMessageViewHolder extends NavFragmentViewHolder {
        protected final TextView recipientsLabel;
        protected final TextView recipientsSummary;
        protected final FlexboxLayout recipientsContainer;
        protected final PrireRoAutoCompleteView recipientAutoCompleteView;
        protected final EditText messageBody;

        /**
         * All views come from the given fragment view by id, so the layout must contain every one
         * of these ids.
         */
        public NewMessageViewHolder(View view) {
            super(view);
            recipientsLabel = view.findViewById(R.id.recipients_label);
            recipientsSummary = view.findViewById(R.id.recipients_summary);
            recipientsContainer = view.findViewById(R.id.recipients_container);
            recipientAutoCompleteView = view.findViewById(R.id.recipients_autocomplete);
            messageBody = view.findViewById(R.id.message_body);
        }

        public PrireRoAutoCompleteView getRecipientAutoCompleteView() {
            return recipientAutoCompleteView;
        }
    }
}
