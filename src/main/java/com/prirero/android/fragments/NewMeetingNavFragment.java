/*
 * Builds and saves a new meeting from a form driven by a MeetingNavDoc. Participants are picked
 * through an autocomplete, which either filters a preloaded list or runs a delayed on-demand
 * search. Each pick reloads location suggestions for the chosen people, the start time comes back
 * from a schedule fragment, and the duration comes from a dialog. The shared meetingModel and
 * meetingTimestamp collect these choices, and createMeeting writes the meeting, an attendance
 * document and a local notification document to the active event's database in a background task.
 * The nested SuggestionItem turns raw data maps into display values through Mustache templates,
 * which PaxAdapter filters and NewLineTokenizer splits into lines.
 */
package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dialogs.DurationSelectDialog;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.LocalNotificationDocument;
import com.prirero.android.models.MeetingAttendanceDocument;
import com.prirero.android.models.MeetingDocument;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.MeetingNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.tasks.SearchExecutor;
import com.prirero.android.ui.views.NewMeetingNavFragmentView;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Implements the duration dialog's listener so the picked value comes back through
 * onDurationSelected. onCreateView must run before onActivityCreated, because the latter uses
 * mView.
 */
public class NewMeetingNavFragment extends NavFragment<MeetingNavDoc, NewMeetingNavFragmentView> implements DurationSelectDialog.DurationSelectDialogListener {

    /**
     * Delay before a search typed in on-demand mode runs. A second search action within this
     * window replaces the pending one, because removeMessages(0) runs before the new message is
     * queued.
     */
    protected static final long SEARCH_DELAY = TimeUnit.SECONDS.toMillis(1);
    /**
     * Application singleton, read once when the class loads, used to reach the active event, its
     * activated person and its database.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = NewMeetingNavFragment.class.getSimpleName();
    /**
     * Created fresh in onActivityCreated, filled step by step by the duration, time and
     * participant callbacks, then written by createMeeting.
     */
    protected MeetingDocument meetingModel;
    protected NewMeetingScheduleFragment mNewMeetingScheduleFragment;
    protected NewMeetingNavFragmentView mView;
    /**
     * Start time in whole seconds since the epoch, kept as an int. The form's creation time and
     * onTimeSelected set it, and it is copied into the model only when the meeting is saved.
     */
    protected int meetingTimestamp;
    protected ArrayAdapter<SuggestionItem> durationsAdapter;
    /**
     * Custom adapter whose count and items come only from its filtered list, so new data shows
     * only after filtering runs.
     */
    protected PaxAdapter tenantsAdapter;
    protected ArrayAdapter<SuggestionItem> locationsAdapter;
    /**
     * The search now in flight. performSearch cancels and replaces it, so only the latest query's
     * results reach the adapter.
     */
    protected SearchExecutor mCurrentTask;
    /**
     * A Handler built with no arguments binds to the looper of the thread creating the fragment.
     * Messages use what 0 and carry the query string.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The string placed by obtainMessage(0, query) in the editor action listener.
            String token = ((String) msg.obj);
            try {
                // The delayed message can fire after the fragment stops being active, so the
                // search is skipped then. Any exception from the search is swallowed so it cannot
                // escape the handler.
                if (isActive()) {
                    performSearch(token);
                }
            }
            catch (Exception e) {
                // NOTE: do nothing
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new model on every onActivityCreated, so earlier choices are not kept in the model.
        // They are rebuilt from the view and the nav doc below.
        this.meetingModel = new MeetingDocument();

        // Duration does not need partial-match filtering
        this.durationsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

        // Locations use ArrayAdapter's built-in filtering, unlike participants.
        this.locationsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line);

        // Tenants (persons) define filter, as values can be  ambiguous
        this.tenantsAdapter = new PaxAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);

        mView.setLocationsAdapter(locationsAdapter);
        mView.setTenantsAdapter(tenantsAdapter);
        mView.setupViews();

        // In on-demand mode, row 0 is the echo of the typed text that PaxAdapter's filter inserts.
        // Clicking it runs the search right away instead of adding that text as a participant.
        mView.setTenantsClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuggestionItem selectedItem = tenantsAdapter.getItem(position);
                SuggestionItem hint = ((SuggestionItem) parent.getItemAtPosition(position));

                if (getNavDoc().isSearchOnDemand() && position == 0) {
                    // Runs the search without the one-second delay, then puts the query back,
                    // moves the cursor to its end and reopens the dropdown, which closes when an
                    // item is clicked.
                    performSearch(hint.toString());
                    mView.getViewHolder().getTenantsEditText().setText(hint.toString());
                    mView.getViewHolder().getTenantsEditText().setSelection(hint.toString().length());
                    mView.getViewHolder().getTenantsEditText().showDropDown();
                }
                else {
                    // Adds the chip, rebuilds the model's invitee names and participant ids, then
                    // reloads locations, because their source is rendered with those ids.
                    mView.addTenant(selectedItem);
                    copyTenantsInfoToModel();
                    loadLocationSuggestions();
                }
            }
        });

        // Setup form from nav doc
        // Invited participants
        List<Map<String, Object>> invitedParticipants = getNavDoc().getInvitedParticipants();
        // The participants templates render each preset invitee map into the same display values
        // that search results get.
        NavDoc paxGraph = getNavDoc().getParticipants();
        // With a null or empty preset list, location suggestions stay unloaded until the first
        // participant is picked.
        if (invitedParticipants != null && invitedParticipants.size() > 0) {
            for (Map<String, Object> o : invitedParticipants) {
                SuggestionItem suggestionItem = new SuggestionItem(
                        o,
                        paxGraph.getMustacheTemplates()
                );
                mView.addTenant(suggestionItem);
            }
            copyTenantsInfoToModel();
            loadLocationSuggestions();
        }

        final NewMeetingNavFragmentView.NewMeetingViewHolder holder = mView.getViewHolder();

        holder.locationEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, final boolean hasFocus) {
                // Posted so it runs after the focus change completes. The dropdown opens only when
                // focus is gained.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus) {
                            holder.locationEditText.showDropDown();
                        }
                    }
                });
            }
        });

        // Tapping anywhere on the location row opens the keyboard on its text field.
        holder.locationContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DeviceHelper.showKeyboard(holder.locationEditText.getContext(), holder.locationEditText);
            }
        });

        holder.dateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSchedulePane();
            }
        });

        // The dialog reuses durationsAdapter, which getDurationOptions fills in the background.
        // The chosen value returns through onDurationSelected.
        holder.durationContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final DurationSelectDialog picker = new DurationSelectDialog();
                picker.setDurationSelectDialogListener(NewMeetingNavFragment.this);
                picker.setDurationsAdapter(durationsAdapter);
                picker.show(getFragmentManager(), "duration_picker");
            }
        });

        holder.createMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createMeeting();
            }
        });

        // Seconds since the epoch, narrowed to int. This sets both the label and meetingTimestamp,
        // so the shown time is the one stored when no time is picked.
        meetingTimestamp = (int) (System.currentTimeMillis() / 1000);
        setDateTime(meetingTimestamp);

        // Picks how participant suggestions arrive: from searches started by the keyboard's search
        // action, or from one preload filtered locally.
        if (getNavDoc().isSearchOnDemand()) {
            // Add listener for search on demand mode - pressing enter sends the query
            mView.getViewHolder().getTenantsEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    String query = textView.getText().toString();
                    // Only the search action with non-empty text queues a query. Returning true
                    // consumes every editor action, including ignored ones.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH && !"".equals(query)) {
                        mView.getViewHolder().getTenantsEditText().dismissDropDown();
                        // Drops any pending query first. For example, pressing search on "an" and
                        // then "ann" within a second runs only "ann", one second after the second
                        // press.
                        mHandler.removeMessages(0);
                        Message msg = mHandler.obtainMessage(0, query);
                        mHandler.sendMessageDelayed(msg, SEARCH_DELAY);
                    }
                    return true;
                }
            });
        }
        else {
            // Init autocomplete with preloaded data
            loadTenantSuggestions();
        }

        // Loaded last. The method does nothing when the adapter already holds options.
        getDurationOptions();
    }

    @Override
    public void onDurationSelected(int duration, String durationText) {
        // Only the model changes here. The label text is the dialog's own text, not derived from
        // the number.
        this.meetingModel.setDuration(duration);
        mView.setDurationText(durationText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragmentView(inflater, container, R.layout.fragment_newmeeting_nav);
        // mView exists only from here on. Every later callback reaches the layout through it.
        mView = new NewMeetingNavFragmentView(this, getNavDoc(), view);
        return mView.getView();
    }

    @Override
    public void onStop() {
        // Closes the soft keyboard before the fragment stops, so it does not stay open over the
        // next screen.
        DeviceHelper.hideKeyboard(getActivity(), getView());
        super.onStop();
    }

    @Override
    protected void onReloadTriggered() {
    }

    @SuppressLint("NewApi")
    public void createMeetingAttendance() throws IOException {
        // Reads owner and id from meetingModel, so createMeeting calls it only after the meeting
        // document is written. IOException goes up to that caller.
        MeetingAttendanceDocument meetingAttendanceDocument = new MeetingAttendanceDocument();
        PrireRoDatabase eventDB = mApp.getActiveEvent().getEventDatabase();

        // The id joins owner, meeting id and a suffix. For example, owner "p1" and meeting "m9"
        // give "p1-m9-attendance". Attendance is always "yes" for the owner.
        meetingAttendanceDocument.setId(this.meetingModel.getOwner() + "-" + this.meetingModel.getId() + "-attendance");
        meetingAttendanceDocument.setOwner(this.meetingModel.getOwner());
        meetingAttendanceDocument.setTenants(this.meetingModel.getTenants());
        meetingAttendanceDocument.setMeetingId(this.meetingModel.getId());
        meetingAttendanceDocument.setTimestamp(this.meetingModel.getTimestamp());
        meetingAttendanceDocument.setAttendance("yes");

        eventDB.create(meetingAttendanceDocument);
    }

    @SuppressLint("NewApi")
    public void createMeetingNotification() throws IOException {
        LocalNotificationDocument localNotificationDocument = new LocalNotificationDocument();
        PrireRoDatabase eventDB = mApp.getActiveEvent().getEventDatabase();

        // Same id scheme with a different suffix. For example, "p1-m9-notification".
        localNotificationDocument.setId(this.meetingModel.getOwner() + "-" + this.meetingModel.getId() + "-notification");
        localNotificationDocument.setOwner(this.meetingModel.getOwner());
        // Both values are in seconds. For example, a start of 1000000 gives a notify time of
        // 999400.
        localNotificationDocument.setNotifyDate(this.meetingModel.getStartTimestamp() - (10 * 60)); // Deadline is 10 minutes before meeting start
        localNotificationDocument.setStatus("scheduled");

        // The subtitle is the translated "meeting with" prefix, the invitee names joined by ", ",
        // the fixed English " in 10 minutes", then the translated "in" plus the location when it
        // is non-empty. Invitees A and B in Room 1 give "<with> A, B in 10 minutes <in> Room 1".
        StringBuilder sb = new StringBuilder();
        sb.append(getTrHelper().find("newmeeting_nav.local_notification.meeting_with") + " ");
        // createMeeting reaches this only after checkTenants and copyTenantsInfoToModel have set
        // the invitee list.
        Iterator<String> it = this.meetingModel.getInvitees().iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append(" in 10 minutes");
        if (this.meetingModel.getLocation() != null && this.meetingModel.getLocation().length() > 0) {
            sb.append(" " + getTrHelper().find("newmeeting_nav.local_notification.meeting_in") + " ");
            sb.append(this.meetingModel.getLocation());
        }

        localNotificationDocument.setSubtitle(sb.toString());

        localNotificationDocument.setTimestamp(this.meetingModel.getTimestamp());
        localNotificationDocument.setTitle(getTrHelper().find("newmeeting_nav.local_notification.title"));

        // Kept as a Mustache template: the text sits inside jsonescape sections and the whole JSON
        // inside urlescape. This method stores the template without rendering it.
        String url = "prirero://alert?{{#urlescape}}{\"title\":\"{{#jsonescape}}" + localNotificationDocument.getSubtitle() + "{{/jsonescape}}\",\"message\":\"{{#jsonescape}}" + localNotificationDocument.getTitle() + "{{/jsonescape}}\",\"buttons\":[{\"title\":\"Dismiss\"}]}{{/urlescape}}";
        List<String> urls = new ArrayList<>();
        urls.add(url);

        localNotificationDocument.setUrls(urls);

        eventDB.create(localNotificationDocument);
    }

    /**
     * A null model means onActivityCreated has not run, so the pick is ignored. Otherwise the nav
     * doc's start-time templates convert the picked time: "doc" gives the stored integer and
     * "display" gives the label.
     */
    public void onTimeSelected(long time) {
        if (this.meetingModel != null) {
            final NavDoc startTime = getNavDoc().getStartTime();
            String displayTemplate = startTime.getMustacheTemplate("display");
            String modelTemplate = startTime.getMustacheTemplate("doc");

            RenderValues rm = new RenderValues();
            rm.put("value", time);
            // Integer.valueOf throws NumberFormatException unless the "doc" template renders a
            // plain integer.
            meetingTimestamp = Integer.valueOf(MustacheHelper.execute(modelTemplate, rm));
            this.meetingModel.setTimestamp(meetingTimestamp);

            // The label is rendered from the converted stored value, not the raw picked time, so
            // it shows what is actually saved.
            rm.put("value", meetingTimestamp);
            String displayValue = MustacheHelper.execute(displayTemplate, rm);
            mView.setDateTimeText(displayValue);

            // Reverses the transaction added in loadSchedulePane, which removes the schedule
            // fragment and shows this form again.
            getFragmentManager().popBackStackImmediate();
            setTitle();
        }
    }

    @SuppressLint("NewApi")
    protected void createMeeting() {
        // Disabled first so repeated taps cannot start a second save. It is re-enabled when
        // participants are missing or saving fails. After success the form leaves the screen.
        mView.disableCreateMeetingButton();

        final ActivatedPerson activatedPerson = mApp.getActiveEvent().getActivatedPerson();
        Map<String, Object> actPerson = new RenderValues(activatedPerson.mapRepresentation());

        NavDoc paxGraph = getNavDoc().getParticipants();
        // The inviter template is used when present, otherwise the name template. Both are
        // rendered with the activated person's map.
        String inviterTemplate = (String) paxGraph.getMustacheTemplates().get("inviter");
        String nameTemplate = (String) paxGraph.getMustacheTemplates().get("name");
        if (!Strings.isNullOrEmpty(inviterTemplate)) {
            this.meetingModel.setInviter(MustacheHelper.execute(inviterTemplate, actPerson));
        }
        else {
            this.meetingModel.setInviter(MustacheHelper.execute(nameTemplate, actPerson));
        }

        this.meetingModel.setOwner(activatedPerson.getId());

        // Fails only when the view returns no participant list. A toast is shown and the button
        // re-enabled, with nothing written.
        if (!checkTenants()) {
            // NOTE: no participants selected
            mView.displayToast(getTrHelper().find("newmeeting_nav.participants_missing"));
            mView.enableCreateMeetingButton();
        }
        else {
            // Rebuilds the lists from the current chips, so chips removed since the last pick are
            // not saved.
            copyTenantsInfoToModel();

            this.meetingModel.setLocation(mView.getLocation());
            this.meetingModel.setNotes(mView.getNotes());

            // The topic is copied only when the nav doc enables it, so otherwise the model keeps
            // its default.
            if (getNavDoc().isMeetingTopicEnabled()) {
                this.meetingModel.setTopic(mView.getTopic());
            }

            // The three database writes run in doInBackground. IOException is rethrown unchecked
            // so the task reports it through onError.
            new SimpleTask() {

                @Override
                protected void doInBackground() {
                    PrireRoDatabase eventDB = mApp.getActiveEvent().getEventDatabase();
                    // Runs on the background thread from meetingTimestamp. If no time was picked,
                    // the field still holds the time set when the form was created.
                    meetingModel.setTimestamp(meetingTimestamp);
                    // Also set start timestamp which is used for notification deadline
                    meetingModel.setStartTimestamp(meetingTimestamp);
                    try {
                        eventDB.create(meetingModel);
                        PrireRoLog.v(TAG, "Meeting document created ::: id -> " + meetingModel.getId() + " ::: owner id -> " + meetingModel.getOwner());

                        // Written after the meeting. If one of these fails, the meeting document
                        // already written stays, and onError runs.
                        createMeetingAttendance();
                        createMeetingNotification();
                    }
                    catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                protected void onError(Throwable t) {
                    // Logs the failure and shows the error dialog with its code and message key,
                    // then lets the user try again.
                    PrireRoLog.e(TAG, "Error at meeting creation: 1260", t);
                    ErrorUiNotifier.showDialog(1260, "newmeeting_nav.create.error");
                    mView.enableCreateMeetingButton();
                }

                @Override
                protected void onSuccess() {
                    // Pushes the new documents to replication, confirms with a toast, then leaves
                    // the new-meeting screen through the back stack.
                    getServiceManager().flushReplications();
                    mView.displayToast(getTrHelper().find("newmeeting_nav.create.success"));
                    getFragmentManager().popBackStackImmediate();
                    BottomNavUtils.popBackstack(1); // Remove the newmeeting fragment too
                    BottomNavUtils.onNavigationUpdated(getFragmentManager());
                }
            }.execute();
        }
    }

    /**
     * Requests focus, forces the window's soft input state to visible and asks the input method
     * manager to show the keyboard for the view.
     */
    protected void focusTextInput(View view) {
        view.requestFocus();
        view.requestFocusFromTouch();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @SuppressLint("NewApi")
    protected void getDurationOptions() {
        // Runs only while the adapter is empty, so repeated calls cannot add the options twice.
        if (durationsAdapter == null || durationsAdapter.getCount() == 0) {
            new SimpleTask() {

                @Override
                protected void doInBackground() {
                    NavDoc durationsGraph = getNavDoc().getDurationsList();
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> durations = (List<Map<String, Object>>) durationsGraph.getDataSource().getSource();
                    for (Map<String, Object> o : durations) {
                        SuggestionItem suggestionItem = new SuggestionItem(
                                o,
                                durationsGraph.getMustacheTemplates()
                        );
                        durationsAdapter.add(suggestionItem);
                    }
                }

                @Override
                protected void onError(Throwable t) {
                    PrireRoLog.e(TAG, "Failed to setup durations", t);
                }

                @Override
                protected void onSuccess() {
                    // A default is chosen only when no duration label is set yet. It uses the
                    // first option's "duration" value as an int, with 2700 if that conversion
                    // throws, and the first option's "title" as the label.
                    String durationText = mView.getDurationText();
                    if (Strings.isNullOrEmpty(durationText)) {
                        SuggestionItem first = durationsAdapter.getItem(0);
                        try {
                            meetingModel.setDuration(CouchTyper.toInt(first.getValues().get("duration")));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            meetingModel.setDuration(2700);
                        }
                        mView.setDurationText((String) first.getValues().get("title"));
                    }
                }
            }.execute();
        }
    }

    /**
     * Does nothing when the nav doc has no locations. Otherwise the source is rendered with an
     * extra "invitees" entry holding the current participant ids, and the results replace the
     * adapter's contents.
     */
    protected void loadLocationSuggestions() {
        final NavDoc locationsDoc = getNavDoc().getLocations();
        if (locationsDoc != null) {
            HashMap<String, Object> inviteesMapping = new HashMap<>();
            inviteesMapping.put("invitees", meetingModel.getTenants());
            locationsDoc.getSourceLoader()
                    .withAdditionalRenderMapping(inviteesMapping)

                    .loadSource(new SourceConsumer() {

                        @Override
                        public void onSourceLoaded(List<Map<String, Object>> objectList) {
                            // Cleared first, so suggestions for an earlier set of participants do
                            // not pile up.
                            locationsAdapter.clear();
                            for (Map<String, Object> o : objectList) {
                                SuggestionItem suggestionItem = new SuggestionItem(
                                        o,
                                        locationsDoc.getMustacheTemplates()
                                );
                                locationsAdapter.add(suggestionItem);
                            }
                        }
                    });
        }
    }

    /**
     * True whenever the view returns any list, even an empty one.
     */
    protected boolean checkTenants() {
        return mView.getTenants() != null;
    }

    /**
     * Builds names and ids in chip order, skipping repeats separately in each list. For example,
     * chips {A, 1} and {A, 2} give invitees [A] and tenants [1, 2]. When the view returns null,
     * the model's lists are left as they were.
     */
    protected void copyTenantsInfoToModel() {
        // Convert list of selected contacts to a strings list
        List<String> invitees = new ArrayList<>();
        List<String> tenants = new ArrayList<>();
        List<SuggestionItem> tenantItems = mView.getTenants();
        if (tenantItems != null) {
            for (SuggestionItem item : tenantItems) {
                String name = (String) item.getValues().get("name");
                String pid = (String) item.getValues().get("pid");
                if (!invitees.contains(name)) {
                    invitees.add(name);
                }
                if (!tenants.contains(pid)) {
                    tenants.add(pid);
                }
            }
            meetingModel.setInvitees(invitees);
            meetingModel.setTenants(tenants);
        }
    }

    @SuppressLint("NewApi")
    protected void loadTenantSuggestions() {
        // Loads only once, while the adapter is empty. The progress bar shown here is hidden when
        // the source arrives.
        if (tenantsAdapter == null || tenantsAdapter.getCount() <= 0) {
            final NavDoc participantsDoc = getNavDoc().getParticipants();

            mView.showProgressBar();

            participantsDoc.getSourceLoader().loadSource(new SourceConsumer() {

                @Override
                public void onSourceLoaded(List<Map<String, Object>> tenants) {
                    // The items go into PaxAdapter's full list only. The dropdown shows them once
                    // the text field filters.
                    tenantsAdapter.clear();
                    for (Map<String, Object> targetPersonData : tenants) {
                        SuggestionItem suggestionItem = new SuggestionItem(
                                targetPersonData,
                                participantsDoc.getMustacheTemplates()
                        );
                        tenantsAdapter.add(suggestionItem);
                    }
                    mView.hideProgressBar();
                }
            });
        }
    }

    /**
     * Opens the schedule pane over this fragment and wires onTimeSelected as its callback.
     */
    protected void loadSchedulePane() {
        DeviceHelper.hideKeyboard(getActivity(), getView());

        mNewMeetingScheduleFragment = new NewMeetingScheduleFragment();
        mNewMeetingScheduleFragment.setNewMeetingScheduleListener(this::onTimeSelected);

        // Copied first so the bundle carries the participant ids from the current chips.
        copyTenantsInfoToModel();

        Bundle b = new Bundle();
        b.putSerializable("availability", (Serializable) getNavDoc().getAvailability());
        b.putSerializable("tenants", (Serializable) meetingModel.getTenants());
        b.putInt("meetingTimestamp", this.meetingTimestamp);
        b.putInt("meetingDuration", meetingModel.getDuration());
        mNewMeetingScheduleFragment.setArguments(b);
        // Hides this fragment rather than replacing it, so its form state survives. The back stack
        // entry lets Back or onTimeSelected's pop return here.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right)
                .hide(this)
                .add(
                        R.id.nav_container,
                        mNewMeetingScheduleFragment,
                        "meeting_schedule_fragment"
                )
                .addToBackStack(mNewMeetingScheduleFragment.getTag())
                .commit();
    }

    /**
     * Converts seconds to milliseconds with a long multiply, because seconds times 1000 exceeds
     * int range for current times. Formats as day.month hours:minutes in the default time zone.
     * Only the label changes.
     */
    protected void setDateTime(int time) {
        DateTime dt = new DateTime(time * 1000L);
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd.MM HH:mm");
        mView.setDateTimeText(dtf.print(dt));
    }

    /**
     * Searches participants for the token and shows the results in the dropdown.
     */
    public void performSearch(String token) {
        // Any earlier search is cancelled and dropped before a new one starts. A null or empty
        // token only cancels.
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
            mCurrentTask = null;
        }

        // Puts busy icon in search field
        if (!Strings.isNullOrEmpty(token)) {
            mView.showProgressBar();

            final NavDoc participantsDoc = getNavDoc().getParticipants();

            mCurrentTask = new SearchExecutor(participantsDoc.getDataSource()) {

                @Override
                protected void onDone(List<Map<String, Object>> result) {
                    // Rebuilds the full list from the results. The explicit performFiltering on
                    // the current text then recomputes the filtered list that getCount and getItem
                    // read.
                    tenantsAdapter.clear();
                    for (Map<String, Object> targetPersonData : result) {
                        SuggestionItem item = new SuggestionItem(
                                targetPersonData,
                                participantsDoc.getMustacheTemplates()
                        );
                        tenantsAdapter.add(item);
                    }

                    tenantsAdapter.notifyDataSetChanged();
                    mView.getViewHolder().getTenantsEditText().performFiltering(mView.getViewHolder().getTenantsEditText().getText(), 0);
                    // Posted so that hiding the progress bar and opening the dropdown run on a
                    // later turn of the UI thread's queue.
                    mView.getViewHolder().getTenantsEditText().post(new Runnable() {
                        @Override
                        public void run() {
                            mView.hideProgressBar();
                            mView.getViewHolder().getTenantsEditText().showDropDown();
                        }
                    });
                }
            };
            mCurrentTask.execute(token);
        }
    }

    /***********************************************************************/
    /*                       Utility stuff                                 */
    /***********************************************************************/
    public static class SuggestionItem {

        /**
         * The raw data map. It is null for items built from a bare string.
         */
        protected Map<String, Object> original;
        /**
         * Holds one rendered string for each template key.
         */
        protected final Map<String, Object> values = new HashMap<>();

        /**
         * Holds only a title. It is used for the typed-query echo row in on-demand mode.
         */
        public SuggestionItem(String input) {
            values.put("title", input);
        }

        /**
         * Each template is rendered against the raw map. For example, templates {title:
         * "{{name}}"} with data {name: "A"} give values {title: "A"}.
         */
        public SuggestionItem(Map<String, Object> o, Map<String, Object> mustacheTemplates) {
            original = o;

            RenderValues rv = new RenderValues(original);

            for (String key : mustacheTemplates.keySet()) {

                String s = MustacheHelper.execute((String) mustacheTemplates.get(key), rv);
                values.put(key, s);
            }
        }

        public Map<String, Object> getOriginalValues() {
            return original;
        }

        public Map<String, Object> getValues() {
            return values;
        }

        @Override
        public String toString() {
            // This text is both what the dropdown shows and what the filter matches. Items without
            // a title give an empty string.
            return values.containsKey("title") ? ((String) values.get("title")) : "";
        }
    }

    /**
     * Draws the token_element drawable as a fixed 100 by 20 box in place of the spanned text,
     * loading a new drawable on each call.
     */
    protected class BubbleSpan extends DynamicDrawableSpan {

        private final Context ctx;

        public BubbleSpan(Context context) {
            ctx = context;
        }

        @Override
        public Drawable getDrawable() {
            Drawable d = ctx.getResources().getDrawable(R.drawable.token_element);
            d.setBounds(0, 0, 100, 20);
            return d;
        }
    }

    /**
     * Keeps its own two lists instead of ArrayAdapter's: add and clear touch only these, while
     * count and items come from the filtered list. It is an inner class so it can reach the nav
     * doc, translations and theme directives.
     */
    public class PaxAdapter extends ArrayAdapter<SuggestionItem> implements Filterable {

        private List<SuggestionItem> fullList = new ArrayList<>();
        private List<SuggestionItem> listResult = new ArrayList<>();
        private Context mContext;

        public PaxAdapter(Context context, int resource) {
            super(context, resource);
            mContext = context;
        }

        @Override
        public void add(SuggestionItem object) {
            // Adds to the full list only, with no change notification. Callers notify or filter
            // afterwards.
            fullList.add(object);
        }

        @Override
        public void clear() {
            fullList.clear();
            listResult.clear();
        }

        @Override
        public int getCount() {
            return listResult.size();
        }

        @Override
        public SuggestionItem getItem(int position) {
            return listResult.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView;
            // In on-demand mode, row 0 is the typed-query echo, shown with a translated hint and a
            // themed header layout. Other rows use the platform one-line layout.
            if (getNavDoc().isSearchOnDemand() && position == 0) {
                rowView = inflater.inflate(R.layout.row_autocomplete_search, parent, false);
                TextView text = (TextView) rowView.findViewById(R.id.text);
                text.setText(listResult.get(position).toString());
                TextView hint = (TextView) rowView.findViewById(R.id.hint);
                hint.setText(mTrHelper.find("newmeeting_nav.search_on_demand"));

                themeSearchHeader(rowView, hint, text);

            }
            else {
                rowView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
                TextView text = (TextView) rowView.findViewById(android.R.id.text1);
                text.setText(listResult.get(position).toString());
            }

            return rowView;
        }

        public void themeSearchHeader(View rowView, TextView hint, TextView text) {
            // Jackson's path returns a missing node instead of null, so absent theme keys do not
            // cause a null dereference here.
            final JsonNode listDirectives = getNavThemeDirectives().path("list");
            final JsonNode headerNode = listDirectives.path("header_view");

            Themer.themeBackgroundView("header_view", rowView, listDirectives);
            Themer.themeTextView("title", hint, headerNode);
            Themer.themeTextView("subtitle", text, headerNode);
        }

        @Override
        public Filter getFilter() {

            // A new Filter is built on each call. Filter runs performFiltering on a worker thread
            // and publishResults on the UI thread.
            Filter filter = new Filter() {

                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    List<SuggestionItem> listResultTmp = new ArrayList<>();

                    // A null constraint gives zero results. Matching is a case-insensitive
                    // substring test on toString. For example, titles [Anna, Bob] with "an" give
                    // [Anna], or ["an", Anna] in on-demand mode, where the echo is always first.
                    if (constraint != null) {
                        if (getNavDoc().isSearchOnDemand()) {
                            listResultTmp.add(0, new SuggestionItem(constraint.toString()));
                        }
                        for (SuggestionItem s : fullList) {
                            if (s.toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                listResultTmp.add(s);
                            }
                        }

                        filterResults.values = listResultTmp;
                        filterResults.count = listResultTmp.size();
                    }

                    return filterResults;
                }

                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only a non-empty result replaces the shown list. With zero results the
                    // previous list stays and the adapter is invalidated.
                    if (results != null && results.count > 0) {
                        listResult = (List<SuggestionItem>) results.values;
                        notifyDataSetChanged();
                    }
                    else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * Treats each line as one token for a multi-token text field.
     */
    public static class NewLineTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            // Scans forward from the cursor to the first newline or the end. For example, "ab\ncd"
            // with cursor 0 gives 2.
            int i = cursor;
            int len = text.length();

            while (i < len) {
                if (text.charAt(i) == '\n') {
                    return i;
                }
                else {
                    i++;
                }
            }

            return len;
        }

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // Walks back to just after the previous newline, then skips leading newlines without
            // passing the cursor. For example, "ab\ncd" with cursor 4 gives 3.
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != '\n') {
                i--;
            }
            while (i < cursor && text.charAt(i) == '\n') {
                i++;
            }

            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // Returns the input followed by one newline.
            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == '\n') {
                i--;
            }

            if (i > 0 && text.charAt(i - 1) == '\n') {
                return text;
            }
            else {
                // Spanned input is rebuilt as a SpannableString with its spans copied at the same
                // offsets, so styling survives. Plain text is simply concatenated.
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + "\n");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                    return sp;
                }
                else {
                    return text + "\n";
                }
            }
        }
    }

}
