/*
 * Binds the meeting request form's views and gives the fragment plain getters and setters for
 * them. The fragment supplies the suggestion adapters and the pick listener, and decides when the
 * create button is enabled. Chosen participants are kept in a list that mirrors the chips in the
 * tenants container: addTenant adds to both, and a chip's removal callback takes its item out of
 * the list. setupViews fills labels and hints with translations, hides the topic field when the
 * nav doc disables it, then applies toolbar and theme.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.flexbox.FlexboxLayout;
import com.prirero.android.R;
import com.prirero.android.fragments.NewMeetingNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.MeetingNavDoc;
import com.prirero.android.ui.elements.PrireRoAutoCompleteView;

import java.util.ArrayList;
import java.util.List;

/**
 * The meeting request form: participants (chosen from suggestions, shown as removable chips), an
 * optional topic, date and time, duration, location (with suggestions), notes and the create
 * button.
 */
public class NewMeetingNavFragmentView extends NavFragmentView<MeetingNavDoc, NewMeetingNavFragment> {

    private final NewMeetingViewHolder viewHolder;
    /**
     * Chosen participants in the order they were added; the duplicate check and getTenants both
     * read it.
     */
    private final List<NewMeetingNavFragment.SuggestionItem> tenants = new ArrayList<>();

    public NewMeetingNavFragmentView(NewMeetingNavFragment frg, MeetingNavDoc navDoc, View fragmentView) {
        super(frg, navDoc, fragmentView);
        viewHolder = new NewMeetingViewHolder(fragmentView);
    }

    @Override
    public NewMeetingViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void setupViews() {
        viewHolder.tenantsLabel.setText(translate("newmeeting_nav.participants"));
        viewHolder.topicEditText.setHint(translate("newmeeting_nav.topic"));
        // GONE rather than INVISIBLE, so a hidden topic field takes no space in the form.
        viewHolder.topicEditText.setVisibility(getNavDoc().isMeetingTopicEnabled() ? View.VISIBLE : View.GONE);
        viewHolder.dateLabel.setText(translate("newmeeting_nav.date"));
        viewHolder.durationLabel.setText(translate("newmeeting_nav.duration"));
        viewHolder.locationEditText.setHint(translate("newmeeting_nav.location"));
        viewHolder.notesEditText.setHint(translate("newmeeting_nav.notes"));
        viewHolder.createMeetingButton.setText(translate("newmeeting_nav.create"));
        // Participant suggestions appear once one character has been typed.
        viewHolder.tenantsEditText.setThreshold(1);
        viewHolder.locationEditText.setThreshold(0);
        setupToolBar();
        themeViews();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        themeToolBar();
        // When this runs before the constructor has assigned viewHolder, only the base and toolbar
        // theming happen.
        if (viewHolder == null) {
            return;
        }
        JsonNode navDirectives = getNavThemeDirectives();
        Themer.themeTextView("title", viewHolder.tenantsLabel, navDirectives);
        Themer.themeTextView("title", viewHolder.dateLabel, navDirectives);
        Themer.themeTextView("title", viewHolder.durationLabel, navDirectives);
        Themer.themeTextView("subtitle", viewHolder.dateText, navDirectives);
        Themer.themeTextView("subtitle", viewHolder.durationText, navDirectives);
        Themer.themeTextField("textfield", viewHolder.tenantsEditText, navDirectives);
        Themer.themeTextField("textfield", viewHolder.topicEditText, navDirectives);
        Themer.themeTextField("textfield", viewHolder.locationEditText, navDirectives);
        Themer.themeTextField("textfield", viewHolder.notesEditText, navDirectives);
        Themer.themeButton("button", viewHolder.createMeetingButton, navDirectives);
    }

    public void setTenantsAdapter(ArrayAdapter<NewMeetingNavFragment.SuggestionItem> adapter) {
        viewHolder.tenantsEditText.setAdapter(adapter);
    }

    public void setLocationsAdapter(ArrayAdapter<NewMeetingNavFragment.SuggestionItem> adapter) {
        viewHolder.locationEditText.setAdapter(adapter);
    }

    public void setTenantsClickListener(AdapterView.OnItemClickListener listener) {
        viewHolder.tenantsEditText.setOnItemClickListener(listener);
    }

    /**
     * Adds a participant chip (once per person id); tapping the chip removes it again.
     */
    public void addTenant(NewMeetingNavFragment.SuggestionItem item) {
        if (item == null) {
            return;
        }
        // A participant is identified by its "pid" value; items without one are never treated as
        // duplicates.
        Object pid = item.getValues().get("pid");
        for (NewMeetingNavFragment.SuggestionItem tenant : tenants) {
            if (pid != null && pid.equals(tenant.getValues().get("pid"))) {
                // A repeated pick only clears the typed text; no second chip is added.
                viewHolder.tenantsEditText.setText("");
                return;
            }
        }
        tenants.add(item);
        Object name = item.getValues().get("name");
        // The chip shows the "name" value, or the item's toString when there is none; removing the
        // chip removes this item from the list by equals.
        NewMessageFragmentView.addChip(viewHolder.tenantsContainer, name != null ? name.toString() : item.toString(),
                () -> tenants.remove(item));
        viewHolder.tenantsEditText.setText("");
    }

    /**
     * The chosen participants, null while there is none.
     */
    public List<NewMeetingNavFragment.SuggestionItem> getTenants() {
        // Returns a copy, so callers cannot change the list behind the chips; null rather than an
        // empty list when no one is chosen.
        return tenants.isEmpty() ? null : new ArrayList<>(tenants);
    }

    public String getTopic() {
        return viewHolder.topicEditText.getText().toString();
    }

    public String getLocation() {
        return viewHolder.locationEditText.getText().toString();
    }

    public String getNotes() {
        return viewHolder.notesEditText.getText().toString();
    }

    public String getDurationText() {
        return viewHolder.durationText.getText().toString();
    }

    public void setDurationText(String durationText) {
        viewHolder.durationText.setText(durationText);
    }

    public void setDateTimeText(String dateTimeText) {
        viewHolder.dateText.setText(dateTimeText);
    }

    public void enableCreateMeetingButton() {
        viewHolder.createMeetingButton.setEnabled(true);
    }

    public void disableCreateMeetingButton() {
        viewHolder.createMeetingButton.setEnabled(false);
    }

    public static class NewMeetingViewHolder extends NavFragmentViewHolder {
        public final TextView tenantsLabel;
        public final FlexboxLayout tenantsContainer;
        /**
         * Protected, unlike the other fields; code outside the package reaches it through
         * getTenantsEditText.
         */
        protected final PrireRoAutoCompleteView tenantsEditText;
        public final EditText topicEditText;
        public final View dateContainer;
        public final TextView dateLabel;
        public final TextView dateText;
        public final View durationContainer;
        public final TextView durationLabel;
        public final TextView durationText;
        public final View locationContainer;
        public final AutoCompleteTextView locationEditText;
        public final EditText notesEditText;
        public final Button createMeetingButton;

        public NewMeetingViewHolder(View view) {
            super(view);
            tenantsLabel = view.findViewById(R.id.tenants_label);
            tenantsContainer = view.findViewById(R.id.tenants_container);
            tenantsEditText = view.findViewById(R.id.tenants_edit_text);
            topicEditText = view.findViewById(R.id.topic_edit_text);
            dateContainer = view.findViewById(R.id.date_container);
            dateLabel = view.findViewById(R.id.date_label);
            dateText = view.findViewById(R.id.date_text);
            durationContainer = view.findViewById(R.id.duration_container);
            durationLabel = view.findViewById(R.id.duration_label);
            durationText = (TextView) view.findViewById(R.id.duration_text);
            locationContainer = view.findViewById(R.id.location_container);
            locationEditText = view.findViewById(R.id.location_edit_text);
            notesEditText = view.findViewById(R.id.notes_edit_text);
            createMeetingButton = view.findViewById(R.id.create_meeting_button);
        }

        public PrireRoAutoCompleteView getTenantsEditText() {
            return tenantsEditText;
        }
    }
}
