/*
 * Builds and themes a text-input block whose field detects '@' mentions and '#' hashtags as the
 * user types. A TextWatcher reacts to single-character inserts and deletes. It either styles a
 * finished hashtag through applySpan or sends the text from the nearest marker to an autocomplete
 * app script. Script results come back as LinkedText items in a popup anchored to the field, and
 * picking one replaces the typed range with a styled span. The shown suggestions are also stored
 * in SuggestionsManager under the block id, so the popup can be restored when setup runs again or
 * a LOCK_REMOVED broadcast arrives. trackTextChanges must be false around every programmatic edit
 * so the watcher ignores its own changes; the view holder reports the text plus any linked spans
 * as the block's value.
 */
package com.prirero.android.models.block.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.LinkedText;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.SuggestionsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeArray;

/**
 * Block creator for a MaterialEditText input; autocomplete wiring happens only when the block's
 * actions define an autocomplete script.
 */
public class HintEditTextBlockCreator extends NewBlockCreator<HintEditTextContent, HintEditTextBlockCreator.HintEditTextViewHolder> {

    /**
     * Parameter name under which the typed fragment, marker included, is passed to the
     * autocomplete script.
     */
    private static final String AUTOCOMPLETE_PARAM_TEXT = "text";

    /**
     * Keys read from the block directives in themeBlockView.
     */
    private static final String THEME_MODE = "mode";
    private static final String THEME_MODE_TEXT = "text";
    private static final String THEME_MODE_PASSWORD = "password";
    private static final String THEME_MODE_NUMBER = "number";
    private static final String THEME_MAX_LINES = "max_lines";
    private static final String THEME_MAX_CHARS = "max_chars";
    private static final String THEME_MIN_CHARS = "min_chars";
    private static final String THEME_TEXT_SIZE = "text_size";
    private static final String THEME_HINT_COLOR = "color_hint";
    private static final String THEME_TEXT_COLOR = "color_text";
    private static final String THEME_FOCUS_COLOR = "color_focused";
    private static final String THEME_ERROR_COLOR = "color_error";

    /**
     * Cleared around programmatic text edits (initial text, span application) so the watcher's
     * callbacks do nothing during them.
     */
    private boolean trackTextChanges = true;

    /**
     * Set in setupBlockView; the watcher reads it, so it is non-null whenever the watcher is
     * attached.
     */
    private AppScriptInfo autocompleteAction;
    /**
     * Time of the most recent autocomplete request; callbacks of older requests compare against it
     * and drop their results.
     */
    private long autocompleteRequestTimestamp;
    /**
     * Null while no popup is open; the dismiss listener resets it to null.
     */
    private SuggestionsPopup autocompletePopupWindow;
    /**
     * Marker type of the fragment being completed; set when '@' or '#' is typed and reset to null
     * when the fragment ends.
     */
    private SuggestionType suggestionType;
    /**
     * Range and items of the last shown suggestions, also stored in SuggestionsManager.
     */
    private SuggestionData suggestionData;

    /**
     * A popup keeps the type it was created with and only takes new items of that same type.
     */
    private enum SuggestionType {
        MENTION,
        HASHTAG
    }

    HintEditTextBlockCreator() {
    }

    /**
     * Listens for the LOCK_SHOWN and LOCK_REMOVED local broadcasts, which hide and restore the
     * popup; unregisterFromChanges must run later to remove both receivers.
     */
    @Override
    public BlockCreator registerReloadTriggers() {
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
                .registerReceiver(pinShownReceiver, new IntentFilter("LOCK_SHOWN"));

        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
                .registerReceiver(pinRemovedReceiver, new IntentFilter("LOCK_REMOVED"));
        return super.registerReloadTriggers();
    }

    /**
     * Besides removing the receivers, drops this block's saved suggestions so they cannot be
     * restored later.
     */
    @Override
    public void unregisterFromChanges() {
        super.unregisterFromChanges();

        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
                .unregisterReceiver(pinShownReceiver);
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
                .unregisterReceiver(pinRemovedReceiver);
        SuggestionsManager.getInstance().getSuggestions().remove(getId());
    }

    /**
     * Watches edits for mention and hashtag handling; beforeTextChanged handles single-character
     * deletes and onTextChanged handles inserts and pastes.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int startIndex, int count, int after) {
            if (trackTextChanges) {
                // For a delete, start is the position of the removed character.
                int indexBeforeCaret = count > after ? startIndex : startIndex + after - 1;
                // Continues only when exactly one character is removed (count == after + 1), as
                // with backspace; e.g. start=5, count=1, after=0 gives index 5.
                if (count == after || Math.abs(count - after) != 1 || count < after || indexBeforeCaret < 0 ||
                        indexBeforeCaret > s.length()) {
                    return;
                }
                // Any delete closes the popup and drops saved suggestions; a new request may
                // reopen it below.
                hideAutocompletePopup(true);

                // Deleting inside a mention or hashtag strips its styling, so an edited link is no
                // longer treated as linked text.
                if (isLinkedText(indexBeforeCaret)) {
                    removeCustomSpans(indexBeforeCaret);
                }
                // Counts spaces while scanning back; the first space is allowed so multi-word
                // names such as "@John Sm" still match, and the second ends the search.
                int positionOfSpace = 0;
                for (int i = startIndex - 1; i >= 0; i--) {
                    if (s.charAt(i) == ' ' && ++positionOfSpace > 1) {
                        suggestionType = null;
                        hideAutocompletePopup(true);
                        break;
                    } else if (s.charAt(i) == '@' || s.charAt(i) == '#') {
                        // The range is taken from the text before the delete; e.g. "hi @jo" with
                        // the 'o' at 5 removed gives "@j" over 3..5, which still matches the text
                        // after the delete.
                        CharSequence input = s.subSequence(i, startIndex + after);
                        if (input.length() > 0) {
                            fetchAutocomplete(autocompleteAction, input, i, startIndex + after);
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int startIndex, int before, int count) {
            if (trackTextChanges) {
                // For an insert, this is the index of the newly typed character.
                int indexBeforeCaret = before > count ? startIndex : startIndex + count - 1;

                // Equal lengths mean a replacement of the same size, which is ignored; a
                // one-character delete was already handled in beforeTextChanged.
                if (before == count) {
                    return;
                } else if (Math.abs(before - count) == 1) {
                    if (before < count) {
                        if (isLinkedText(indexBeforeCaret)) {
                            removeCustomSpans(indexBeforeCaret);
                        }

                        // Classifies the typed character: a marker starts a new fragment, a space
                        // may end a hashtag or extend a mention, and anything else extends the
                        // current word.
                        char typedCharacter = s.charAt(indexBeforeCaret);
                        switch (typedCharacter) {
                            case '@':
                                suggestionType = SuggestionType.MENTION;
                                hideAutocompletePopup(true);
                                break;
                            case '#':
                                suggestionType = SuggestionType.HASHTAG;
                                hideAutocompletePopup(true);
                                break;
                            case ' ':
                                // A space ends a hashtag when a hashtag fragment is active or the
                                // word just before the space starts with '#' followed by at least
                                // one character.
                                if (suggestionType == SuggestionType.HASHTAG || hashtagStart(indexBeforeCaret - 1) != -1) {
                                    applyHashtag(indexBeforeCaret);
                                    suggestionType = null;
                                } else if (suggestionType == SuggestionType.MENTION) {
                                    // A mention may contain one space, so the space is included in
                                    // the fragment sent to the script, e.g. "@John " over the '@'
                                    // to the caret.
                                    int positionOfSpace = 0;
                                    for (int i = startIndex - 1; i >= 0; i--) {
                                        if (s.charAt(i) == ' ' && ++positionOfSpace > 1) {
                                            suggestionType = null;
                                            hideAutocompletePopup(true);
                                            break;
                                        } else if (s.charAt(i) == '@') {
                                            // Uses startIndex + count so the newly typed space is
                                            // part of the query.
                                            CharSequence input = s.subSequence(i, startIndex + count);
                                            if (input.length() > 0) {
                                                fetchAutocomplete(autocompleteAction, input, i, startIndex + count);
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                            default:
                                // Restyles the whole word while it is typed after a '#', e.g.
                                // "#ab" plus 'c' becomes a span over "#abc".
                                if (hashtagStart(indexBeforeCaret - 1) != -1) {
                                    trailingHashtag(indexBeforeCaret + 1);
                                }

                                // This scan does not stop at spaces, so it uses the nearest '@' or
                                // '#' anywhere before the caret.
                                if (suggestionType != null) {
                                    int i = startIndex - 1;
                                    for (; i >= 0; i--) {
                                        if (s.charAt(i) == '@' || s.charAt(i) == '#') {
                                            CharSequence input = s.subSequence(i, startIndex + count);
                                            if (input.length() > 0) {
                                                fetchAutocomplete(autocompleteAction, input, i, startIndex + count);
                                            }
                                            break;
                                        }
                                    }
                                    // no '@' or '#' before the caret
                                    if (i < 0) {
                                        // The loop ran out without finding a marker, so there is
                                        // nothing to complete.
                                        hideAutocompletePopup(true);
                                    }
                                }
                                break;
                        }
                    }
                } else {
                    // text is probably pasted
                    if (count > 1) {
                        // A multi-character insert is handled as a paste; a change that removes
                        // several characters and inserts at most one does nothing.
                        handlePastedText(startIndex, count);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Removes spans from pasted text and applies hashtag spans to the hashtags in it
     */
    private void handlePastedText(int startIndex, int count) {
        Editable text = viewHolder.editText.getText();
        // End of the pasted range; it moves back to each space or '#' so every hashtag covers only
        // its own word.
        int indexEndPosition = startIndex + count;

        for (StyleSpan styleSpan : viewHolder.editText.getText().getSpans(startIndex, indexEndPosition, StyleSpan.class)) {
            viewHolder.editText.getText().removeSpan(styleSpan);
        }

        for (LinkedText.LinkedTextSpan customSpan : viewHolder.editText.getText().getSpans(startIndex, indexEndPosition, LinkedText.LinkedTextSpan.class)) {
            viewHolder.editText.getText().removeSpan(customSpan);
        }


        // Scans right to left; the first pass at indexEndPosition itself is skipped by the guard.
        // E.g. pasting "a #b #c" styles "#c" over 5..7, then the space moves the end to 4, then
        // "#b" is styled over 2..4.
        for (int i = indexEndPosition; i >= startIndex; i--) {
            if(i < indexEndPosition) {
                if (text.charAt(i) == '#') {
                    // applySpan keeps the text length here because the label is rebuilt from the
                    // same characters, so earlier indexes stay valid.
                    LinkedText hashtag = new LinkedText(text.subSequence(i + 1, indexEndPosition).toString(), null, i);
                    applySpan(hashtag, i, indexEndPosition, false);
                    indexEndPosition = i;
                } else if (text.charAt(i) == ' ') {
                    indexEndPosition = i;
                }
            }
        }
    }

    /**
     * True when the position lies inside or at the start of a LinkedTextSpan; a span that merely
     * ends at the position does not count, so typing right after a link keeps it intact.
     */
    private boolean isLinkedText(int indexBeforeCaret) {
        Editable editable = viewHolder.editText.getText();
        LinkedText.LinkedTextSpan[] spans = editable.getSpans(indexBeforeCaret, indexBeforeCaret, LinkedText.LinkedTextSpan.class);

        for (LinkedText.LinkedTextSpan span : spans) {
            if (editable.getSpanEnd(span) != indexBeforeCaret) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes both the style and the link span touching the position, so the text stops being a
     * link and loses its styling.
     */
    private void removeCustomSpans(int spanStart) {
        for (StyleSpan styleSpan : viewHolder.editText.getText().getSpans(spanStart, spanStart, StyleSpan.class)) {
            viewHolder.editText.getText().removeSpan(styleSpan);
        }

        for (LinkedText.LinkedTextSpan customSpan : viewHolder.editText.getText().getSpans(spanStart, spanStart, LinkedText.LinkedTextSpan.class)) {
            viewHolder.editText.getText().removeSpan(customSpan);
        }
    }

    /**
     * Pass false to only close the popup and keep the saved suggestions for a later restore;
     * dismissing also triggers the dismiss listener, which nulls the popup field.
     */
    private void hideAutocompletePopup(boolean clearSuggestions) {
        if (autocompletePopupWindow != null && autocompletePopupWindow.isShowing()) {
            autocompletePopupWindow.dismiss();
        }

        if (clearSuggestions) {
            SuggestionsManager.getInstance().getSuggestions().remove(getId());
        }
    }

    /**
     * Runs the autocomplete script with the script's own params plus the fragment; the result is
     * applied on the UI thread only if no newer request has been started since.
     */
    private void fetchAutocomplete(AppScriptInfo autosuggestionScript, final CharSequence input, final int inputStartIndex, final int inputEndIndex) {
        final AsExecutor executor = AsExecutor.getInstance();
        try {
            Map<String, Object> params = new HashMap<>();
            if (autosuggestionScript.getParams() != null) {
                params.putAll(autosuggestionScript.getParams());
            }
            params.put(AUTOCOMPLETE_PARAM_TEXT, input.toString());

            // The local copy is read after the shared field, so it is never smaller; a later
            // request raises the shared field above it and makes this callback stale.
            autocompleteRequestTimestamp = System.currentTimeMillis();
            final long localTimestamp = System.currentTimeMillis();
            executor.runScript(AppScripts.INSTANCE.getJsSourceCode(autosuggestionScript.getJsPath()), params, autosuggestionScript.getJsPath(), new OnScriptExecutedCallBack() {
                @Override
                public void onSuccessResult(Object result) {
                    // drop results of old script
                    if (localTimestamp >= autocompleteRequestTimestamp) {
                        // Results that are not a script array are ignored, which leaves the popup
                        // as it is.
                        if(result instanceof NativeArray) {
                            ArrayList<LinkedText> suggestions = new ArrayList<>();

                            NativeArray suggestionsArray = (NativeArray) result;
                            for(int i = 0; i < suggestionsArray.getLength(); i++) {
                                // Each array element is converted into a LinkedText through
                                // Jackson's convertValue.
                                ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
                                LinkedText linkedText = objectMapper.convertValue(suggestionsArray.get(i), LinkedText.class);
                                suggestions.add(linkedText);
                            }

                            // The script callback may arrive off the UI thread, so popup changes
                            // are posted to the edit text.
                            viewHolder.editText.post(() -> {
                                if(suggestions.size() > 0) {
                                    showSuggestions(suggestions, inputStartIndex, inputEndIndex);
                                } else {
                                    hideAutocompletePopup(true);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onErrorResult(Throwable throwable) {
                   // A stale error is ignored so it cannot close a popup showing newer results.
                   if (localTimestamp >= autocompleteRequestTimestamp) {
                       viewHolder.editText.post(() -> hideAutocompletePopup(true));
                   }
                }
            });
        } catch (IOException e) {
            // On this exception the popup is left unchanged.
            PrireRoLog.e(TAG, "Error while fetching autocomplete data", e);
        }
    }

    /**
     * Hides the popup when LOCK_SHOWN arrives but keeps the saved suggestions so
     * pinRemovedReceiver can show them again.
     */
    private BroadcastReceiver pinShownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideAutocompletePopup(false);
        }
    };

    /**
     * Restores the saved suggestions when LOCK_REMOVED arrives.
     */
    private BroadcastReceiver pinRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           showOldSuggestions();
        }
    };

    /**
     * Reads this block's saved SuggestionData, if any, and shows it again after 500 ms on the main
     * looper; with nothing saved it does nothing.
     */
    private void showOldSuggestions() {
        // Show saved suggestions after a slight delay
        SuggestionData savedSuggestions = (SuggestionData) SuggestionsManager.getInstance().getSuggestions().get(getId());

        if (savedSuggestions != null) {
            suggestionData = savedSuggestions;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> showSuggestions(suggestionData), 500);
        }
    }

    /**
     * Reopens the popup with a saved list and the text range it was fetched for.
     */
    private void showSuggestions(SuggestionData suggestionData) {
        showSuggestions(suggestionData.linkedTexts, suggestionData.startIndex, suggestionData.endIndex);
    }

    /**
     * Stores the suggestions, opens or updates the popup and binds item clicks to the given range;
     * a null list does nothing.
     */
    private void showSuggestions(final ArrayList<LinkedText> linkedTexts, final int inputStartIndex, final int inputEndIndex) {
        final Context context = viewHolder.blockContentView.getContext();

        if (linkedTexts != null) {
            suggestionData = new SuggestionData(inputStartIndex, inputEndIndex, linkedTexts);
            // Saving under the block id lets showOldSuggestions restore the popup when setup runs
            // again or after LOCK_REMOVED.
            SuggestionsManager.getInstance().getSuggestions().put(getId(), suggestionData);
            // A new popup is created with the current suggestion type.
            if (autocompletePopupWindow == null) {
                autocompletePopupWindow = new SuggestionsPopup(context, suggestionType, linkedTexts);
                autocompletePopupWindow.setAnchorView(viewHolder.editText);
                // Clearing the field on dismiss lets the next call create a fresh popup.
                autocompletePopupWindow.setOnDismissListener(() -> autocompletePopupWindow = null);
                autocompletePopupWindow.show();
            } else if (autocompletePopupWindow.getSuggestionType() == suggestionType) {
                autocompletePopupWindow.updateSuggestions(linkedTexts);
            }
            // The listener is replaced on each call, so a pick always uses the range from the
            // latest call.
            autocompletePopupWindow.getListView().setOnItemClickListener((adapterView, view, position, id) -> {
                LinkedText linkedText = (LinkedText) adapterView.getItemAtPosition(position);
                linkedText.setStartIndex(inputStartIndex);
                // Replaces the typed fragment, e.g. "@jo" over 3..6, with the marker plus the
                // chosen label and styles it.
                applySpan(linkedText, inputStartIndex, inputEndIndex, false);
                hideAutocompletePopup(true);
            });
        }
    }

    /**
     * Check if a # at input caret is before actual hashtag if then add hashtag span to full hashtag
     */
    private void trailingHashtag(int indexBeforeCaret) {
        // indexBeforeCaret is the position just after the typed character, so the label runs from
        // after the '#' to the caret.
        Editable editable = viewHolder.editText.getText();
        // This scan does not stop at spaces; the caller only calls it after hashtagStart found a
        // '#' that starts the current word.
        for (int i = indexBeforeCaret - 1; i >= 0; i--) {
            if (editable.charAt(i) == '#') {
                // An empty label ("#" right before the caret) is skipped so a bare '#' gets no
                // span.
                LinkedText hashtag = new LinkedText(editable.subSequence(i + 1, indexBeforeCaret).toString(), null, i);
                if (!Strings.isNullOrEmpty(hashtag.getLabel())) {
                    applySpan(hashtag, i, indexBeforeCaret, false);
                }
                break;
            }
        }
    }

    /**
     * add hashtag span
     */
    private void applyHashtag(int indexBeforeCaret) {
        // Called with the index of the typed space; the space is not part of the label.
        Editable editable = viewHolder.editText.getText();
        // Starts at the space itself, which is never '#', and then walks back to the '#' that
        // opens the word.
        for (int i = indexBeforeCaret; i >= 0; i--) {
            if (editable.charAt(i) == '#') {
                LinkedText hashtag = new LinkedText(editable.subSequence(i + 1, indexBeforeCaret).toString(), null, i);
                if (!Strings.isNullOrEmpty(hashtag.getLabel())) {
                    // Passes true so the caret lands after the space; e.g. "#ab " with the space
                    // at 3 styles 0..3 and puts the caret at 0+1+3=4.
                    applySpan(hashtag, i, indexBeforeCaret, true);
                }
                break;
            }
        }
    }

    /**
     * Applies linked text spans
     */
    private void applySpan(LinkedText linkedText, int inputStartIndex, int inputEndIndex, boolean selectionAfterLabel) {
        // Turns tracking off so the replace and setText below do not reach the watcher's mention
        // and hashtag logic.
        trackTextChanges = false;
        EditText editText = viewHolder.editText;
        Editable editable = editText.getText();

        // Prefixes the label with the marker already in the text ('@' or '#'), so the span text
        // starts with the marker.
        linkedText.setLabel(editable.charAt(inputStartIndex) + linkedText.getLabel());

        // For mentions the label can differ in length from the typed fragment, so the text after
        // the range may shift.
        editable.replace(inputStartIndex, inputEndIndex, linkedText.getLabel());
        linkedText.applyStyle(editable, inputStartIndex, null);
        // Setting the editable back on the field makes it display the new span.
        editText.setText(editable);
        // Places the caret after the label, and one further when selectionAfterLabel is true so it
        // steps past the typed space.
        editText.setSelection(inputStartIndex + (selectionAfterLabel ? 1 : 0) + linkedText.getLabel().length());
        trackTextChanges = true;
    }

    /**
     * Returns the index of the '#' that starts the word ending at the given index, or -1
     */
    private int hashtagStart(int indexBeforeCaret) {
        // Counts the characters examined, so a '#' found as the first character (nothing after it
        // yet) is rejected.
        int indexShift = 0;
        int prevCharPos = -1;
        CharSequence editTextText = viewHolder.editText.getText();

        for (int i = indexBeforeCaret; i >= 0; i--) {
            indexShift++;
            if (editTextText.charAt(i) == ' ') {
                break;
            } else if (editTextText.charAt(i) == '#') {
                // Examples: for "x #ab" and index 4 the '#' at 2 is found after three steps and 2
                // is returned; a space first, a lone '#', a negative index or reaching the start
                // with neither gives -1.
                prevCharPos = indexShift > 1 ? i : -1;
                break;
            }
        }
        return prevCharPos;
    }

    /**
     * Snapshot of a popup's items and the text range they complete, kept in SuggestionsManager
     * under the block id.
     */
    public class SuggestionData {
        private int startIndex;
        private int endIndex;
        private ArrayList<LinkedText> linkedTexts;

        public SuggestionData(int startIndex, int endIndex, ArrayList<LinkedText> linkedTexts) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.linkedTexts = linkedTexts;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public ArrayList<LinkedText> getLinkedTexts() {
            return linkedTexts;
        }
    }

    /**
     * Holds the MaterialEditText and reports its content as the block's input value.
     */
    public static class HintEditTextViewHolder extends BlockCreator.BlockViewHolder {
        private MaterialEditText editText;

        @Override
        protected int getBlockTitleId() {
            return 0;
        }

        public HintEditTextViewHolder(ViewGroup blockView) {
            super(blockView);
            editText = blockView.findViewById(R.id.editText);
        }

        @Override
        public Object getInputValue() {
            // Collects the LinkedText of each link span over the whole text.
            ArrayList<LinkedText> links = new ArrayList<>();

            for (LinkedText.LinkedTextSpan span : editText.getText().getSpans(0, editText.getText().length(), LinkedText.LinkedTextSpan.class)) {
                links.add(span.getLinkedText());
            }

            // With no links the value is the plain string; otherwise a map with the text under
            // "text" and the links under "links".
            if (links.isEmpty()) {
                return editText.getText().toString();
            } else {
                Map<String, Object> result = new HashMap<>();
                result.put("text", editText.getText().toString());
                result.put("links", links);
                return result;
            }
        }
    }

    /**
     * Fills the field, hint and floating label, and attaches the mention and hashtag watcher only
     * when the actions define an autocomplete script.
     */
    @Override
    public HintEditTextBlockCreator setupBlockView() {
        super.setupBlockView();

        // Keep text the user has already typed
        if (Strings.isNullOrEmpty(viewHolder.editText.getText().toString())) {
            // Tracking is off so the initial text does not start autocomplete; a field that
            // already holds text keeps it.
            trackTextChanges = false;
            viewHolder.editText.setText(optionalRender(getBlockContent().getText()));
            trackTextChanges = true;
        }

        viewHolder.editText.setHint(optionalRender(getBlockContent().getHint()));
        viewHolder.editText.setFloatingLabelText(optionalRender(getBlockContent().getHint()));

        // Sets only the no-suggestions flag; themeBlockView replaces the input type when the
        // directives contain a mode.
        viewHolder.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        if (getActions() != null && getActions().getAutocomplete() != null) {
            viewHolder.editText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {

                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // Leaving the window closes the popup but keeps the saved suggestions for a
                    // later restore.
                    hideAutocompletePopup(false);
                }
            });
            autocompleteAction = getActions().getAutocomplete();

            // Removing before adding keeps a single copy of the watcher when setup runs again on
            // the same view.
            viewHolder.editText.removeTextChangedListener(textWatcher);

            viewHolder.editText.addTextChangedListener(textWatcher);

            // Reopens any suggestions saved for this block, e.g. after the view was recreated.
            showOldSuggestions();
        }

        return this;
    }

    /**
     * Applies the block directives to the field; each key applies only when present, except line
     * settings, which default to a single line with ellipsis.
     */
    @Override
    public HintEditTextBlockCreator themeBlockView() {
        JsonNode bd = getBlockDirectives();

        viewHolder.editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);

        // "number" selects the number input class, "password" selects a hidden text password, and
        // "text" or any other value selects plain text.
        if (bd.has(THEME_MODE)) {
            String mode = bd.path(THEME_MODE).asText();
            switch (mode) {
                case THEME_MODE_NUMBER:
                    viewHolder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case THEME_MODE_PASSWORD:
                    viewHolder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case THEME_MODE_TEXT:
                default:
                    viewHolder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
            }
        }

        if (bd.has(THEME_HINT_COLOR)) {
            // Color strings are passed through MustacheHelper.execute before parsing, so
            // directives may hold templates.
            int hintColor = themeHelper.parseColor(MustacheHelper.execute(bd.path(THEME_HINT_COLOR).asText(),
                    rv));
            // One hint color also sets the floating label, underline and helper text.
            viewHolder.editText.setHintTextColor(hintColor);
            viewHolder.editText.setFloatingLabelTextColor(hintColor);
            viewHolder.editText.setUnderlineColor(hintColor);
            viewHolder.editText.setHelperTextColor(hintColor);
        }

        if (bd.has(THEME_TEXT_COLOR)) {
            viewHolder.editText.setTextColor(themeHelper.parseColor(MustacheHelper.execute(bd.path(THEME_TEXT_COLOR).asText(), rv)));
        }

        if (bd.has(THEME_FOCUS_COLOR)) {
            viewHolder.editText.setPrimaryColor(themeHelper.parseColor(MustacheHelper.execute(bd.path(THEME_FOCUS_COLOR).asText(), rv)));
        }

        if (bd.has(THEME_ERROR_COLOR)) {
            viewHolder.editText.setErrorColor(themeHelper.parseColor(MustacheHelper.execute(bd.path(THEME_ERROR_COLOR).asText(), rv)));
        }

        // More than one line allows a multi-line field capped at that count; 1 or less, or a value
        // asInt reads as 0, gives a single line with ellipsis.
        if (bd.has(THEME_MAX_LINES)) {
            int maxLines = bd.path(THEME_MAX_LINES).asInt();
            if (maxLines > 1) {
                viewHolder.editText.setSingleLine(false);
                viewHolder.editText.setMaxLines(maxLines);
            } else {
                viewHolder.editText.setSingleLine(true);
                viewHolder.editText.setSingleLineEllipsis(true);
            }
        } else {
            // Without a max_lines directive the field is single-line with ellipsis.
            viewHolder.editText.setSingleLine(true);
            viewHolder.editText.setSingleLineEllipsis(true);
        }

        if (bd.has(THEME_MAX_CHARS)) {
            viewHolder.editText.setMaxCharacters(bd.path(THEME_MAX_CHARS).asInt());
        }

        if (bd.has(THEME_MIN_CHARS)) {
            viewHolder.editText.setMinCharacters(bd.path(THEME_MIN_CHARS).asInt());
        }

        if (bd.has(THEME_TEXT_SIZE)) {
            viewHolder.editText.setTextSize(bd.path(THEME_TEXT_SIZE).asInt());
        }
        return this;
    }

    /**
     * List popup for the suggestions, tied at creation to one suggestion type; items are drawn by
     * MentionsAdapter.
     */
    private class SuggestionsPopup extends ListPopupWindow {
        private ArrayList<LinkedText> suggestionsList = new ArrayList<>();
        private Context context;
        private ArrayAdapter adapter;
        private SuggestionType suggestionType;

        private SuggestionsPopup(Context context, SuggestionType suggestionType, ArrayList<LinkedText> linkedTexts) {
            super(context);
            this.context = context;
            this.suggestionType = suggestionType;
            // INPUT_METHOD_NEEDED keeps the keyboard usable while the popup is shown.
            setInputMethodMode(INPUT_METHOD_NEEDED);
            updateSuggestions(linkedTexts);
        }

        private SuggestionType getSuggestionType() {
            return suggestionType;
        }

        /**
         * Copies into the popup's own list, which the adapter keeps using, so a notify is enough
         * after the first call.
         */
        private void updateSuggestions(ArrayList<LinkedText> linkedTexts) {
            suggestionsList.clear();
            suggestionsList.addAll(linkedTexts);
            if (adapter == null) {
                adapter = new MentionsAdapter(context, R.layout.row_autocomplete_mention, suggestionsList);
                setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        private class MentionsAdapter extends ArrayAdapter<LinkedText> {
            private MentionsAdapter(Context context, int textViewResourceId, List<LinkedText> objects) {
                super(context, textViewResourceId, objects);
            }

            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolderMentions holder;
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The row is inflated without a parent; the holder is stored as the tag so
                    // recycled rows skip the view lookups.
                    convertView = inflater.inflate(R.layout.row_autocomplete_mention, null);

                    holder = new ViewHolderMentions();
                    holder.avatar = convertView.findViewById(R.id.ivAvatar);
                    holder.label = convertView.findViewById(R.id.tvName);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderMentions) convertView.getTag();
                }
                LinkedText linkedText = getItem(position);

                // Loads the icon when a URL is present; otherwise clears the image so a recycled
                // row does not show the previous avatar.
                if (!Strings.isNullOrEmpty(linkedText.getIconUrl())) {
                    getImageLoader().displayImage(linkedText.getIconUrl(), holder.avatar, noCacheOptions);
                } else {
                    holder.avatar.setImageDrawable(null);
                }
                holder.label.setText(linkedText.getLabel());

                return convertView;
            }

            private class ViewHolderMentions {
                private RoundedImageView avatar;
                private TextView label;
            }
        }
    }
}
