/*
 * Edits a single note inside a navigation fragment. An existing note is loaded from the active
 * event's database on a background task and shown in a NoteFragmentView, along with a parent row
 * whose title and actions come from a script. Text is saved by a repeating autosave on a
 * main-thread Handler and again on pause. The save runs through an Rx chain that trims, filters
 * and writes on the io scheduler, either through a save script or through the database followed by
 * an upstream replication flush. The shared noteDocument is read and written by the UI thread, the
 * Rx schedulers and background tasks, while the noteCreated and noteDeleted flags steer later
 * loads, saves, deletion and back navigation.
 */
package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.WorkerThread;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dialogs.DeleteNoteDialog;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.NoteDocument;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.navdoc.NoteNavDoc;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.ui.views.FastRenderingEditText.FastRenderingEditText;
import com.prirero.android.ui.views.NoteFragmentView;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.ObjectMapperFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class NoteNavFragment extends NavFragment<NoteNavDoc, NoteFragmentView> implements DeleteNoteDialog.DeleteNoteDialogListener {

    /**
     * Read from the nav doc each time autosave is enabled and converted to milliseconds for every
     * post, so 30 gives a 30,000 ms delay.
     */
    protected Integer autosaveIntervalInSeconds;
    protected PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    /**
     * Set only after a delete succeeds while the fragment is active; once true, saves are skipped
     * and onBackPressed no longer deletes.
     */
    private boolean noteDeleted = false;
    /**
     * Recreated on each enableAutosave, together with autoSaveRunnable; disableAutosave must
     * remove the same runnable that was posted on this handler.
     */
    private Handler autosaveHandler;
    private Runnable autoSaveRunnable;
    /**
     * Null for an existing note until loadNoteDocument finishes; replaced by each load and mutated
     * in place by getNoteData.
     */
    protected NoteDocument noteDocument;
    protected NoteFragmentView noteFragmentView;
    /**
     * Turns true in onNoteStored; with no nav doc id, this flag alone makes isNewNote false, which
     * switches saves from create to update and makes loads use this document's own id.
     */
    private boolean noteCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @SuppressWarnings("PMD.UnnecessaryAnnotationValueElement")
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflateFragmentView(inflater, container, R.layout.fragment_note);
        FastRenderingEditText fastRenderingEditText = contentView.findViewById(R.id.edit_body);

        // Touching anywhere in the content shows the keyboard for the note body
        contentView.setOnTouchListener((View v, MotionEvent event) -> {
            DeviceHelper.showKeyboard(getActivity(), fastRenderingEditText);
            // Returning true consumes the touch, so the content view handles it no further.
            return true;
        });
        noteFragmentView = new NoteFragmentView(this, getNavDoc(), contentView);

        // An existing note is fetched; a new one starts empty, with the parent row removed, and
        // takes the parent id from the nav doc so its first save carries it.
        if (!isNewNote()) {
            loadNoteDocument();
        } else {
            view.removeNoteParent();
            noteDocument = new NoteDocument();
            noteDocument.setParentDocId(getNavDoc().getParentDocId());
        }
        noteFragmentView.setupViews();
        noteFragmentView.themeViews();

        return noteFragmentView.getView();
    }

    /**
     * For an existing note this runs from onCreateView and again from onResume, and each result
     * replaces noteDocument.
     */
    protected void loadNoteDocument() {
        new SimpleTask() {

            @Override
            protected void onPreExecute() {
                noteFragmentView.showProgressBar();
            }

            @Override
            protected void doInBackground() throws IOException {
                // A note created by this fragment has no nav doc id; it is loaded by the id its first save gave it.
                noteDocument = getEventDatabase().get(NoteDocument.class, getNavDoc().getDocId() != null ? getNavDoc().getDocId() : noteDocument.getId());
            }

            @Override
            protected void onError(Throwable t) {
                // A failed load leaves noteDocument as it was, which is null for a note never
                // loaded.
                noteFragmentView.hideProgressBar();
            }

            @Override
            protected void onSuccess() {
                // The editor text is replaced only while the fragment is active; the parent lookup
                // below runs either way.
                if (isActive()) {
                    noteFragmentView.setNoteContents(noteDocument.getContent());
                }

                // The lookup needs both a non-empty parent id and a getParent script; otherwise
                // the parent row is removed.
                if (!Strings.isNullOrEmpty(noteDocument.getParentDocId()) && getNavDoc().getActions().getGetParent() != null) {
                    // The script gets the parent id under the key id and answers through the
                    // callback, so the progress bar below is hidden without waiting for the
                    // answer.
                    AsExecutor.getInstance().runScript(getNavDoc().getActions().getGetParent(), "id", noteDocument.getParentDocId(), new OnScriptExecutedCallBack() {
                        @Override
                        public void onSuccessResult(Object resultObj) {
                            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
                            NoteParentInfo parentInfo = mapper.convertValue(resultObj, NoteParentInfo.class);
                            // An action becomes an AppScriptInfo only when its method is
                            // runscript, ignoring case; for example {method: "RunScript", params:
                            // {}} gets an inner params map, so its outer map becomes {params: {}}
                            // and is converted.
                            for (Map<String, Object> actionData : parentInfo.getActionsData()) {
                                boolean runscript = false;

                                if (actionData.get("method") != null && ((String) actionData.get("method")).equalsIgnoreCase("runscript")) {
                                    runscript = true;
                                    if (actionData.get("params") != null) {
                                        // The casts rely on Jackson building untyped JSON objects
                                        // as LinkedHashMap, a HashMap subclass; only whether the
                                        // inner map is missing matters here.
                                        HashMap<String, String> params = (HashMap) ((HashMap) actionData.get("params")).get("params");
                                        if (params == null) {
                                            ((HashMap) actionData.get("params")).put("params", new HashMap<>());
                                        }
                                    }
                                } else if (actionData.get("params") == null) {
                                    // Actions that are not runscript only get an empty params map
                                    // and are never added to actions.
                                    actionData.put("params", new HashMap<>());
                                }
                                if (runscript) {
                                    parentInfo.getActions().add(mapper.convertValue(actionData.get("params"), AppScriptInfo.class));
                                }
                            }
                            // The script callback may run off the main thread, so the view update
                            // is posted to the UI thread, while the fragment still has one.
                            if (isActive()) {
                                getActivity().runOnUiThread(() -> view.showNoteParent(parentInfo.getTitle(), parentInfo.getActions()));
                            }
                        }

                        @Override
                        public void onErrorResult(Throwable throwable) {
                            if (isActive()) {
                                // A failed parent script removes the parent row.
                                getActivity().runOnUiThread(() -> view.removeNoteParent());
                            }
                        }
                    });
                } else {
                    view.removeNoteParent();
                }


                noteFragmentView.hideProgressBar();
            }
        }.execute();

    }

    @Override
    public void setNavMenu() {
        super.setNavMenu();

        Menu menu = inflateMenu(R.menu.new_note_menu);

        MenuItem deleteNote = menu.findItem(R.id.menu_delete);

        // The delete item appears only for a note that is already stored, with a translated title;
        // a new note has nothing to delete.
        if (!isNewNote()) {
            deleteNote.setTitle(getTrHelper().find("general.delete"));

            deleteNote.setOnMenuItemClickListener(item -> {
                askForNoteDeletion();
                return true;
            });
        } else {
            deleteNote.setVisible(false);
        }

        // Set icon colour
        Themer.themeMenuIcons(menu);
    }

    @Override
    protected void onReloadTriggered() {
        // Nothing to do here.
    }

    @Override
    public boolean onBackPressed() {

        // If it's not a new note and it wasn't deleted and it's empty, we delete
        if (!isNewNote() && !noteDeleted && noteFragmentView.getNoteContents().length() == 0) {
            // Returning true stops the default back handling, and deleteNote pops the back stack
            // itself on success. Text made only of spaces has a nonzero length, so it is kept
            // here, even though the save path trims it and stores nothing.
            deleteNote();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume so changes made elsewhere show up. New notes are loaded once their
        // first save has stored them.
        if (!isNewNote()) {
            loadNoteDocument();

        }
        enableAutoSaveOnExistentNote();
    }

    /**
     * Because autosave starts only for stored notes, a note first stored during this visit gets
     * autosave from the next resume on.
     */
    private void enableAutoSaveOnExistentNote() {
        // If the note already existed, enable autosave.
        if (!isNewNote()) {
            enableAutosave();
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, and onResume supplies the main thread.
     * The runnable saves and then posts itself again one interval later, so with 30 seconds it
     * tries to save at 30 s, 60 s and so on until disableAutosave.
     */
    private void enableAutosave() {
        autosaveHandler = new Handler();
        autosaveIntervalInSeconds = getNavDoc().getAutosaveInterval();

        autoSaveRunnable = new Runnable() {
            public void run() {
                saveIfNotEmptyNotDeletedAndChanged();
                autosaveHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(autosaveIntervalInSeconds));
            }
        };

        autosaveHandler.postDelayed(autoSaveRunnable, TimeUnit.SECONDS.toMillis(autosaveIntervalInSeconds));
    }

    @Override
    public void onPause() {
        // Autosave stops before the final save, so no posted run follows it while paused.
        disableAutosave();
        saveIfNotEmptyNotDeletedAndChanged();
        super.onPause();
    }

    private void disableAutosave() {
        // Null until enableAutosave first runs, as for a new note.
        if (autosaveHandler != null) {
            autosaveHandler.removeCallbacks(autoSaveRunnable);
        }
    }

    /**
     * Blocks on the script or database, so it must stay off the main thread; the save chain calls
     * it on the io scheduler. Any script failure is wrapped in an IOException that reaches
     * onSaveFailed.
     */
    @WorkerThread
    private void storeNote(NoteDocument noteData) throws IOException {
        AppScriptInfo jsInfo = getNavDoc().getActions().getSave();

        if (jsInfo != null) {
            try {
                Object resp = AsExecutor.getInstance().runScriptSynchronously(jsInfo, "note", toMap(noteData));
                Map savedNote = ObjectMapperFactory.getObjectMapper().convertValue(resp, Map.class);

                // noteData is the noteDocument field when called from the save chain. The reply
                // supplies the stored id and revision; a missing key becomes the text "null",
                // since String.valueOf renders a null Object that way. A null reply changes
                // neither.
                if (savedNote != null) {
                    noteDocument.setId(String.valueOf(savedNote.get("id")));
                    noteDocument.setRevision(String.valueOf(savedNote.get("rev")));
                }
            } catch (Throwable e) {
                throw new IOException("Unable to save note: js is failed.", e);
            }

        } else {
            PrireRoDatabase db = getEventDatabase();
            // isNewNote picks create for the first save and update afterwards; the flush pushes
            // the change upstream at once.
            if (isNewNote()) {
                db.create(noteDocument);
            } else {
                db.update(noteDocument);
            }
            ServiceManager.getInstance().flushReplication(ReplStreamType.UPSTREAM);
        }

    }

    private void saveIfNotEmptyNotDeletedAndChanged() {
        if (!noteDeleted) {
            // The editor is read on the calling thread, which is the main thread for both autosave
            // and onPause, before the chain moves to other schedulers.
            String noteContent = noteFragmentView.getNoteContents();

            // Trimmed text that is empty or equal to the stored content ends the chain without a
            // save; "  hi " is checked as "hi", but the untrimmed text is what gets stored.
            // ignoreElement completes whether the text was stored or dropped, so onNoteStored runs
            // in both cases, and errors go to onSaveFailed on the main thread.
            Single.just(noteContent.trim())
                    .subscribeOn(Schedulers.computation())
                    .filter(t -> !t.isEmpty())
                    .filter(t -> !isUnchangedNote(t))
                    .map(t -> getNoteData(noteContent))
                    .observeOn(Schedulers.io())
                    .doOnSuccess(document -> storeNote(document))
                    .ignoreElement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onNoteStored, this::onSaveFailed);
        }

    }

    /**
     * A failed save stops the autosave loop. It restarts only when onResume calls
     * enableAutoSaveOnExistentNote again. The content it copied into noteDocument is cleared, so
     * the next save does not take the unsaved text for stored.
     */
    private void onSaveFailed(Throwable t) {
        Timber.e(t, "Unable to save message");
        noteFragmentView.displayToast(getTrHelper().find("general.operation_failed"));
        disableAutosave();
        // Null when the note failed to load, before any content was copied in.
        if (noteDocument != null) {
            noteDocument.setContent(null);
        }
    }

    private void onNoteStored() {
        noteCreated = true;
    }

    /**
     * Mutates the shared noteDocument rather than a copy. After this, isUnchangedNote compares
     * against the new content; if storeNote fails, onSaveFailed clears it again.
     */
    private NoteDocument getNoteData(final String noteContent) {
        noteDocument.setContent(noteContent);
        setCurrentTime(noteDocument);

        return noteDocument;
    }

    private void setCurrentTime(NoteDocument noteDocument) {
        Date now = new Date();
        // Timestamps are whole seconds, so 5,999 ms becomes 5 by integer division. The persistent
        // timestamp is set only while the note is still new, so it records the first save.
        noteDocument.setTimestampEdited(now.getTime() / 1000L);
        if (isNewNote()) {
            noteDocument.setTimestampPersistent(now.getTime() / 1000L);
        }
    }

    private boolean isUnchangedNote(final String noteContent) {
        // A null stored content, as for a new note or after a failed save, never equals the text,
        // so the note counts as changed.
        return noteContent.equals(noteDocument.getContent());
    }

    protected void askForNoteDeletion() {
        DeleteNoteDialog deleteNoteDialog = new DeleteNoteDialog();
        // The dialog reports confirmation back through onNoteRemoveConfirmed on this fragment.
        deleteNoteDialog.setListener(this);
        deleteNoteDialog.show(getFragmentManager(), "delete_note");
    }

    @Override
    public void onNoteRemoveConfirmed() {
        deleteNote();
    }

    protected void deleteNote() {
        new SimpleTask() {

            @Override
            protected void onPreExecute() {
                noteFragmentView.showProgressBar();
                // Autosave stops first, so no save runs against a note that is being deleted.
                disableAutosave();
            }

            @Override
            protected void doInBackground() throws IOException {
                // When a deleteButton script exists, it replaces the database delete and flush;
                // its failures reach onError as IOException.
                AppScriptInfo jsInfo = getNavDoc().getActions().getDeleteButton();

                if (jsInfo != null) {
                    try {
                        AsExecutor.getInstance().runScriptSynchronously(jsInfo, "note", toMap(noteDocument));
                    } catch (Throwable e) {
                        throw new IOException("Unable to delete note: js is failed.", e);
                    }
                } else {
                    PrireRoDatabase db = getEventDatabase();
                    db.delete(noteDocument);
                    ServiceManager.getInstance().flushReplication(ReplStreamType.UPSTREAM);
                }
            }

            @Override
            protected void onError(Throwable throwable) {
                super.onError(throwable);
                // After a failed delete, autosave stays off until the next resume re-enables it.
                noteFragmentView.displayToast(getTrHelper().find("note_nav.delete_note_failed"));
            }

            @Override
            protected void onSuccess() {
                if (isActive()) {
                    // Setting this before leaving makes the save in onPause skip the note.
                    noteDeleted = true;

                    noteFragmentView.hideProgressBar();
                    DeviceHelper.forceHideKeyboard(getActivity());
                    // The toast uses the application context, so it still shows after the fragment
                    // is popped.
                    Toast.makeText(prireRoApplication, getTrHelper().find("general.deleted"), Toast.LENGTH_SHORT).show();

                    // The fragment is popped synchronously, then BottomNavUtils pops one entry and
                    // refreshes from the fragment manager.
                    getFragmentManager().popBackStackImmediate();
                    BottomNavUtils.popBackstack(1);
                    BottomNavUtils.onNavigationUpdated(getFragmentManager());
                }
            }
        }.execute();
    }

    private PrireRoDatabase getEventDatabase() {
        // Each load, store and delete uses the database of whichever event is active at call time.
        return prireRoApplication.getActiveEvent().getEventDatabase();
    }

    private Map toMap(NoteDocument noteDocument) {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        // Jackson turns the document's properties into a plain Map, which the scripts receive
        // under the key note.
        return mapper.convertValue(noteDocument, Map.class);
    }


    protected boolean isNewNote() {
        // A note counts as new until it has a nav doc id or a save chain in this fragment has
        // completed.
        return getNavDoc().getDocId() == null && !noteCreated;
    }

    /**
     * Bound by Jackson from a getParent script result: title and raw action maps come from the
     * JSON, while the ignored actions list starts empty and is filled by the load callback with
     * the converted runscript entries.
     */
    public static class NoteParentInfo implements Serializable {
        @JsonProperty("title")
        private String title;

        @JsonProperty("actions")
        private List<HashMap<String, Object>> actionsData;

        @JsonIgnore
        private List<AppScriptInfo> actions = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public List<HashMap<String, Object>> getActionsData() {
            return actionsData;
        }

        public List<AppScriptInfo> getActions() {
            return actions;
        }
    }
}
