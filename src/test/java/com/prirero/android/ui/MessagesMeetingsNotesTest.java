package com.prirero.android.ui;

import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.fragments.NewMessageNavFragment;
import com.prirero.android.functions.OpenNavFunction;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.NoteDocument;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.ui.views.FastRenderingEditText.FastRenderingEditText;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.testing.AppLockOffTest;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import com.google.common.base.Throwables;

import timber.log.Timber;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static com.prirero.android.testing.SampleEvent.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Messages, a conversation, notes, a meeting request and a download's progress on the sample
 * event, each screen opened from the home screen as a nav event opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesMeetingsNotesTest extends AppLockOffTest {

    private PrireRoActivity activity;

    @Before
    public void startActivated() throws Exception {
        activity = SampleEvent.startActivated();
    }

    @Test
    public void messageIsSentToAPickedRecipient() throws Exception {
        NewMessageNavFragment message = (NewMessageNavFragment) SampleEvent.openNav(activity, "nav_newmessage_nav", map());
        // Shown over the home screen, it hides it.
        assertEquals(PixelFormat.OPAQUE, message.getView().getBackground().getOpacity());
        AutoCompleteTextView recipients = message.getView().findViewById(R.id.recipients_autocomplete);
        assertTrue(SampleEvent.idleUntil(() -> recipients.getAdapter() != null && recipients.getAdapter().getCount() > 0));
        pick(recipients, "Sam Speaker");
        ((EditText) message.getView().findViewById(R.id.message_body)).setText("See you at the lab");
        message.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send));
        assertTrue(SampleEvent.idleUntil(() -> SampleEvent.deviceDocs("mail").contains("See you at the lab")
                && SampleEvent.deviceDocs("mail").contains("\"p0002\"")));
    }

    @Test
    public void conversationShowsItsMessagesAndSendsAReply() throws Exception {
        Fragment conversation = SampleEvent.openNav(activity, "nav_conversation_nav", map("_ds_ctx", map("conversation_id", "conv-1",
                "participants", map("p0001", "Dana Demo", "p0002", "Sam Speaker"))));
        assertNotNull(Screens.waitForText(conversation, "Shall we meet after the keynote?"));
        // Shown over the home screen, it hides it.
        assertEquals(PixelFormat.OPAQUE, conversation.getView().getBackground().getOpacity());
        ((EditText) conversation.getView().findViewById(R.id.sendmessage_tv)).setText("Yes, at the lounge");
        conversation.getView().findViewById(R.id.sendmessage_button).performClick();
        assertNotNull(Screens.waitForText(conversation, "Yes, at the lounge"));
        assertTrue(SampleEvent.idleUntil(() -> SampleEvent.deviceDocs("mail").contains("Yes, at the lounge")));
    }

    @Test
    public void firstMessageOfAnEmptyConversationIsSent() throws Exception {
        // The same nav opens at most once a second: the conversation opened by another test doesn't count.
        new OpenNavFunction().setLastNavDoc(null);
        Fragment conversation = SampleEvent.openNav(activity, "nav_conversation_nav", map("_ds_ctx", map("conversation_id", "conv-new",
                "participants", map("p0001", "Dana Demo", "p0002", "Sam Speaker"))));
        ((EditText) conversation.getView().findViewById(R.id.sendmessage_tv)).setText("Hello Sam");
        conversation.getView().findViewById(R.id.sendmessage_button).performClick();
        assertTrue(SampleEvent.idleUntil(() -> SampleEvent.deviceDocs("mail").contains("Hello Sam")));
    }

    @Test
    public void noteIsWrittenThenDeletedWhenEmptied() throws Exception {
        Fragment note = SampleEvent.openNav(activity, "nav_note_nav", map());
        ((EditText) note.getView().findViewById(R.id.edit_body)).setText("Bring the slides");
        activity.onBackPressed();
        assertTrue(SampleEvent.idleUntil(() -> SampleEvent.deviceDocs("note").contains("Bring the slides")));
        String id = null;
        for (com.fasterxml.jackson.databind.JsonNode row : ObjectMapperFactory.getObjectMapper().readTree(SampleEvent.deviceDocs("note")).path("rows")) {
            id = "Bring the slides".equals(row.path("doc").path("body").asText()) ? row.path("id").asText() : id;
        }
        Fragment again = SampleEvent.openNav(activity, "nav_note_nav", map("doc_id", id));
        EditText body = again.getView().findViewById(R.id.edit_body);
        assertTrue(SampleEvent.idleUntil(() -> "Bring the slides".contentEquals(body.getText())));
        body.setText("");
        activity.onBackPressed();
        assertTrue(SampleEvent.idleUntil(() -> !SampleEvent.deviceDocs("note").contains("Bring the slides")));
    }

    @Test
    public void newNoteSavedOnPauseIsReloadedOnResume() throws Exception {
        Fragment note = SampleEvent.openNav(activity, "nav_note_nav", map());
        EditText body = note.getView().findViewById(R.id.edit_body);
        body.setText("Pack the badges");
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        assertTrue(SampleEvent.idleUntil(() -> SampleEvent.deviceDocs("note").contains("Pack the badges")));
        SampleEvent.idleFor(200);
        // The note changes elsewhere while the app is away.
        PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
        for (com.fasterxml.jackson.databind.JsonNode row : ObjectMapperFactory.getObjectMapper().readTree(SampleEvent.deviceDocs("note")).path("rows")) {
            if ("Pack the badges".equals(row.path("doc").path("body").asText())) {
                NoteDocument stored = db.get(NoteDocument.class, row.path("id").asText());
                stored.setContent("Pack the badges and lanyards");
                db.update(stored);
            }
        }
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        assertTrue(SampleEvent.idleUntil(() -> "Pack the badges and lanyards".contentEquals(body.getText())));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void noteWhoseSaveFailedIsSavedOnTheNextPause() throws Exception {
        // A save script whose first run fails, as when what it calls can't be reached, then stores the note.
        ((Map<String, Object>) AppScripts.INSTANCE.getSources()).put("notes", map("save", "function (context, params, done) {\n"
                + "  var db = context.event.db;\n"
                + "  db.insert({_id: 'note-save-tried', fp_type: 'scripts_demo', fp_owner: 'global'}, function (err) {\n"
                + "    if (!err) { done('offline'); return; }\n"
                + "    var note = params.note || params.get('note');\n"
                + "    db.insert({fp_type: 'note', fp_owner: 'p0001', body: String(note.body || note.get('body'))}, done);\n"
                + "  });\n"
                + "}"));
        Fragment note = SampleEvent.openNav(activity, "nav_note_nav", map("actions", map("save", map("path", "notes/save"))));
        ((EditText) note.getView().findViewById(R.id.edit_body)).setText("Book the shuttle");
        int toasts = ShadowToast.shownToastCount();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        assertTrue(SampleEvent.idleUntil(() -> ShadowToast.shownToastCount() > toasts));
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        assertTrue(SampleEvent.idleUntil(() -> SampleEvent.deviceDocs("note").contains("Book the shuttle")));
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void noteLeftWhileItsParentIsLookedUpIsLeftQuietly() throws Exception {
        // A get-parent script that answers a second later, as when what it asks is slow.
        ((Map<String, Object>) AppScripts.INSTANCE.getSources()).put("notes", map("parent", "function (context, params, done) {\n"
                + "  setTimeout(function () { done(null, {title: 'Opening talk', actions: []}); }, 1000);\n"
                + "}"));
        NoteDocument stored = new NoteDocument();
        stored.setContent("Ask about the slides");
        stored.setParentDocId("session-1");
        PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().create(stored);
        List<Throwable> logged = new CopyOnWriteArrayList<>();
        Timber.Tree recorder = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                if (t != null) logged.add(t);
            }
        };
        Timber.plant(recorder);
        try {
            Fragment note = SampleEvent.openNav(activity, "nav_note_nav", map("doc_id", stored.getId(),
                    "actions", map("get_parent", map("path", "notes/parent"))));
            EditText body = note.getView().findViewById(R.id.edit_body);
            assertTrue(SampleEvent.idleUntil(() -> "Ask about the slides".contentEquals(body.getText())));
            activity.onBackPressed();
            SampleEvent.idleFor(2000);
        } finally {
            Timber.uproot(recorder);
        }
        for (Throwable t : logged) {
            assertFalse(Throwables.getStackTraceAsString(t), Throwables.getStackTraceAsString(t).contains("NullPointerException"));
        }
    }

    @Test
    public void noteBodyKeepsItsCaretWhenItsTextIsAppliedAgain() throws Exception {
        Fragment note = SampleEvent.openNav(activity, "nav_note_nav", map());
        FastRenderingEditText body = note.getView().findViewById(R.id.edit_body);
        body.setText("Seat 4A, row 2");
        body.setSelection(8);
        body.replaceTextKeepCursor(null);
        assertEquals(8, body.getSelectionStart());
    }

    @Test
    public void meetingIsRequestedForAPickedTimeSlot() throws Exception {
        Fragment form = SampleEvent.openNav(activity, "nav_newmeeting_nav", map());
        // Shown over the home screen, it hides it.
        assertEquals(PixelFormat.OPAQUE, form.getView().getBackground().getOpacity());
        AutoCompleteTextView tenants = form.getView().findViewById(R.id.tenants_edit_text);
        pick(tenants, "Sam Speaker");
        form.getView().findViewById(R.id.date_container).performClick();
        Fragment schedule = SampleEvent.waitForFragment(activity, "meeting_schedule_fragment");
        AtomicReference<View> tenOClock = new AtomicReference<>();
        assertTrue(SampleEvent.idleUntil(() -> {
            Screens.layout(schedule.getView());
            tenOClock.set(schedule.getView().findViewWithTag(40));
            return tenOClock.get() != null;
        }));
        tenOClock.get().performClick();
        Fragment picker = waitForChild(schedule.getChildFragmentManager(), "timePicker");
        picker.getView().findViewById(R.id.done).performClick();
        assertTrue(SampleEvent.idleUntil(form::isVisible));
        // The picked time reads as a date, not as its seconds.
        assertTrue(((TextView) form.getView().findViewById(R.id.date_text)).getText().toString().contains(":"));
        form.getView().findViewById(R.id.create_meeting_button).performClick();
        long tenToday = new DateTime().withTimeAtStartOfDay().plusHours(10).getMillis() / 1000;
        assertTrue(SampleEvent.idleUntil(() -> SampleEvent.deviceDocs("meeting").contains("\"timestamp\":" + tenToday)));
        // The request says who sent it.
        assertTrue(SampleEvent.deviceDocs("meeting").contains("\"inviter\":\"Dana Demo\""));
    }

    @Test
    public void downloadShowsItsProgressUntilDone() throws Exception {
        // The loading screen may come and go between two checks: keep its view as it is created.
        AtomicReference<View> loading = new AtomicReference<>();
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, android.os.Bundle state) {
                if (f instanceof LoadingFragment) {
                    loading.set(v);
                }
            }
        }, true);
        NavEventsUtils.runAction("prirero://cachefile?" + ObjectMapperFactory.getObjectMapper().writeValueAsString(map(
                "url", StandInServer.dsUrl().replace("/api/v1/", "/dbnode-ev-demoevent/document-2/slides.pdf"),
                "show_hud", true)));
        assertTrue(SampleEvent.idleUntil(() -> loading.get() != null
                && ((ProgressBar) loading.get().findViewById(R.id.definite_circle_bar)).getProgress() == 100));
        assertTrue(SampleEvent.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("loading_fragment") == null));
    }

    // --- helpers

    /** Types the name and taps the suggestion it shows, as in the drop-down. */
    private static void pick(AutoCompleteTextView field, String name) throws Exception {
        field.requestFocus();
        field.setText(name);
        assertTrue(SampleEvent.idleUntil(() -> field.getAdapter().getCount() > 0
                && name.equals(field.getAdapter().getItem(0).toString())));
        ListView dropDown = new ListView(field.getContext());
        dropDown.setAdapter(field.getAdapter());
        AdapterView.OnItemClickListener listener = field.getOnItemClickListener();
        listener.onItemClick(dropDown, null, 0, 0);
        SampleEvent.idleFor(200);
    }

    private static Fragment waitForChild(FragmentManager fm, String tag) throws Exception {
        assertTrue(SampleEvent.idleUntil(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null));
        return fm.findFragmentByTag(tag);
    }

}
