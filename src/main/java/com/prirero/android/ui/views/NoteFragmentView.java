/*
 * Shows and edits a note's text and, when a parent is given, shows a tappable row with the
 * parent's title. showNoteParent stores the parent's actions and shows the row only for a
 * non-empty title; removeNoteParent hides it and drops the actions. A tap on the row runs each
 * stored action through runScript, which packs it into a runscript event map for NavEventsUtils.
 */
package com.prirero.android.ui.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.NoteNavFragment;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.navdoc.NoteNavDoc;
import com.prirero.android.ui.views.FastRenderingEditText.FastRenderingEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A note: its body in a paged editor and, when the note belongs to something, the parent's title
 * above it; tapping the parent runs its actions (app scripts).
 */
public class NoteFragmentView extends NavFragmentView<NoteNavDoc, NoteNavFragment> {

    private final NoteViewHolder viewHolder;
    /**
     * Never null: every assignment replaces null with an empty list, so a tap with no parent runs
     * nothing.
     */
    private List<AppScriptInfo> parentActions = new ArrayList<>();

    public NoteFragmentView(NoteNavFragment frg, NoteNavDoc navDoc, View fragmentView) {
        super(frg, navDoc, fragmentView);
        viewHolder = new NoteViewHolder(fragmentView);
    }

    @Override
    public NoteViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void setupViews() {
        viewHolder.body.setHint(translate("note_nav.placeholder"));
        // The listener reads parentActions when tapped, so later calls to showNoteParent take
        // effect without setting it again.
        viewHolder.parentLayout.setOnClickListener(v -> runParentActions());
        setupToolBar();
    }

    @Override
    public void themeViews() {
        super.themeViews();
        themeToolBar();
        JsonNode navDirectives = getNavThemeDirectives();
        Themer.themeBackgroundView("view", getView(), navDirectives);
        Themer.themeTextField("body", viewHolder.body, navDirectives);
        Themer.themeTextView("parent", viewHolder.parentTitle, navDirectives);
    }

    public void setNoteContents(String contents) {
        // A null note shows as an empty body rather than failing.
        viewHolder.body.setText(contents != null ? contents : "");
    }

    public String getNoteContents() {
        // Always returns a string; a missing editor text gives "".
        return viewHolder.body.getText() != null ? viewHolder.body.getText().toString() : "";
    }

    public void showNoteParent(String title, List<AppScriptInfo> actions) {
        parentActions = actions != null ? actions : new ArrayList<>();
        viewHolder.parentTitle.setText(title);
        // A null or empty title hides the row, even when actions were passed and stored.
        viewHolder.parentLayout.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void removeNoteParent() {
        parentActions = new ArrayList<>();
        viewHolder.parentLayout.setVisibility(View.GONE);
    }

    private void runParentActions() {
        // Actions run one after another in list order.
        for (AppScriptInfo action : parentActions) {
            runScript(action);
        }
    }

    /**
     * Runs an app script action as a prirero://runscript event; push voting's button runs its
     * action the same way.
     */
    static void runScript(AppScriptInfo action) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("path", action.getJsPath());
        // Missing script params become an empty map, so the event always carries a "params" entry;
        // the event is {method: "runscript", params: {path, params}}.
        params.put("params", action.getParams() != null ? action.getParams() : new HashMap<>());
        HashMap<String, Object> event = new HashMap<>();
        event.put("method", "runscript");
        event.put("params", params);
        NavEventsUtils.runEvent(event);
    }

    public static class NoteViewHolder extends NavFragmentViewHolder {
        protected final FastRenderingEditText body;
        protected final View parentLayout;
        protected final TextView parentTitle;

        public NoteViewHolder(View view) {
            super(view);
            body = view.findViewById(R.id.edit_body);
            parentLayout = view.findViewById(R.id.note_parent);
            parentTitle = view.findViewById(R.id.note_parent_title);
        }
    }
}
