// Stand-in for the PDF SDK's note editor layout (not served): called members only.
// The editor's root: a title bar over the note's cards (the note and its replies), each with its author, date and
// text; the text can be changed only on an editable card. It tells its listeners when its status bar colour changes.
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class NoteEditorLayout extends LinearLayout implements NoteEditorContract.NoteEditorScreen {

    public interface OnDismissViewListener {
    }

    public interface StatusBarColorCallback {
        void onStatusBarColorChanged(@ColorInt int newColor);
    }

    @Nullable private OnDismissViewListener onDismissViewListener;
    @Nullable private StatusBarColorCallback statusBarColorCallback;
    @Nullable private NoteEditorContract.NoteEditorPresenter presenter;

    private final TextView titleView;
    private final ScrollView scrollView;
    private final LinearLayout cardsView;
    private final TextView addReplyView;
    private final TextView styleBoxView;
    private final List<NoteEditorCardItem> cardItems = new ArrayList<>();
    private final List<View> cardViews = new ArrayList<>();

    public NoteEditorLayout(Context context) {
        this(context, null);
    }

    public NoteEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);

        titleView = new TextView(context);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        scrollView = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        cardsView = new LinearLayout(context);
        cardsView.setOrientation(VERTICAL);
        content.addView(cardsView);

        addReplyView = new TextView(context);
        addReplyView.setPadding(padding, padding, padding, padding);
        addReplyView.setText(com.pspdfkit.R.string.pspdf__note_editor_add_reply);
        addReplyView.setVisibility(GONE);
        addReplyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onAddReplyRequested();
                }
            }
        });
        content.addView(addReplyView);

        styleBoxView = new TextView(context);
        styleBoxView.setPadding(padding, padding, padding, padding);
        styleBoxView.setVisibility(GONE);
        styleBoxView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onStyleBoxClicked();
                }
            }
        });
        content.addView(styleBoxView);

        scrollView.addView(content);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setOnDismissViewListener(@Nullable OnDismissViewListener listener) {
        this.onDismissViewListener = listener;
    }

    public void setStatusBarColorCallback(@Nullable StatusBarColorCallback callback) {
        this.statusBarColorCallback = callback;
    }

    /** Colours the bar behind the editor and tells the callback. */
    @Override
    public void setStatusBarColor(@ColorInt int color) {
        if (statusBarColorCallback != null) {
            statusBarColorCallback.onStatusBarColorChanged(color);
        }
    }

    @Override
    public void setPresenter(@Nullable NoteEditorContract.NoteEditorPresenter presenter) {
        this.presenter = presenter;
    }

    // ------------------------ Cards ------------------------

    /** Shows the cards; when startEditing is set, the first editable card takes the focus. */
    @Override
    public void setCardItems(@NonNull List<NoteEditorCardItem> items, boolean startEditing) {
        cardItems.clear();
        cardItems.addAll(items);
        refreshCards();
        if (startEditing) {
            for (int i = 0; i < cardItems.size(); i++) {
                if (cardItems.get(i).isEditable()) {
                    contentView(cardViews.get(i)).requestFocus();
                    break;
                }
            }
        }
    }

    @Override
    public void updateCardItem(@NonNull NoteEditorCardItem item) {
        int index = cardItems.indexOf(item);
        if (index >= 0) {
            cardItems.set(index, item);
            bindCard(cardViews.get(index), item);
        }
    }

    @Override
    public void removeCardItem(@NonNull NoteEditorCardItem item) {
        int index = cardItems.indexOf(item);
        if (index >= 0) {
            cardItems.remove(index);
            cardsView.removeView(cardViews.remove(index));
        }
    }

    @Override
    public void setCardItemExpanded(@NonNull NoteEditorCardItem item, boolean expanded) {
        item.setExpanded(expanded);
        if (cardItems.contains(item)) {
            updateCardItem(item);
        } else {
            cardItems.add(item);
            View card = newCard(item);
            cardViews.add(card);
            cardsView.addView(card);
        }
    }

    @NonNull
    @Override
    public List<NoteEditorCardItem> getNoteEditorCardItems() {
        return new ArrayList<>(cardItems);
    }

    @Override
    public void refreshCards() {
        cardsView.removeAllViews();
        cardViews.clear();
        for (NoteEditorCardItem item : cardItems) {
            View card = newCard(item);
            cardViews.add(card);
            cardsView.addView(card);
        }
    }

    @Override
    public void scrollToCardItem(@NonNull NoteEditorCardItem item) {
        int index = cardItems.indexOf(item);
        if (index >= 0) {
            scrollView.smoothScrollTo(0, cardViews.get(index).getTop());
        }
    }

    private View newCard(@NonNull final NoteEditorCardItem item) {
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(VERTICAL);
        card.setPadding(padding, padding / 2, padding, padding / 2);
        TextView header = new TextView(getContext());
        card.addView(header);
        final EditText content = new EditText(getContext());
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (content.isEnabled()) {
                    item.setContents(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        card.addView(content);
        card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onItemClicked(item);
                }
            }
        });
        bindCard(card, item);
        return card;
    }

    private void bindCard(@NonNull View card, @NonNull NoteEditorCardItem item) {
        TextView header = (TextView) ((LinearLayout) card).getChildAt(0);
        String creator = item.getCreator();
        String date = item.getCreatedDate();
        header.setText(TextUtils.isEmpty(creator) ? date : date == null ? creator : creator + ", " + date);
        EditText content = contentView(card);
        // Disabled first, so that setting the text does not count as an edit.
        content.setEnabled(false);
        content.setText(item.getContents());
        content.setEnabled(item.isEditable());
        content.setFocusable(item.isEditable());
    }

    private static EditText contentView(@NonNull View card) {
        return (EditText) ((LinearLayout) card).getChildAt(1);
    }

    @Override
    public boolean isEditing() {
        View focused = findFocus();
        return focused instanceof EditText && focused.isEnabled();
    }

    @Override
    public void dismissKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        View focused = findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

    // ------------------------ Reply box and style box ------------------------

    @Override
    public void setAddNewReplyBoxDisplayed(boolean addNewReplyDisplayed) {
        addReplyView.setVisibility(addNewReplyDisplayed ? VISIBLE : GONE);
    }

    @Override
    public void setStyleBoxDisplayed(boolean styleBoxDisplayed) {
        styleBoxView.setVisibility(styleBoxDisplayed ? VISIBLE : GONE);
    }

    /** The stand-in's style box is one line: it has no colour and icon picker to open or fill. */
    @Override
    public void setStyleBoxExpanded(boolean styleBoxExpanded) {
    }

    @Override
    public void setStyleBoxPickerColors(@NonNull List<NoteEditorContract.NoteEditorModel.StyleBoxColor> colors) {
    }

    @Override
    public void setStyleBoxSelectedColor(@NonNull NoteEditorContract.NoteEditorModel.StyleBoxColor selectedColor) {
        styleBoxView.setBackgroundColor(selectedColor.color);
    }

    @Override
    public void setStyleBoxSelectedIcon(@Nullable String selectedIcon) {
    }

    @Override
    public void setStyleBoxText(@StringRes int text) {
        styleBoxView.setText(text);
    }

    // ------------------------ Toolbar ------------------------

    /** The stand-in's title bar has no undo, redo or delete items. */
    @Override
    public void setToolbarItemDisplayed(int toolbarAction) {
    }

    @Override
    public void setToolbarItemEnabled(int toolbarAction, boolean enabled) {
    }

    @Override
    public void setToolbarTitle(@StringRes int title) {
        titleView.setText(title);
    }

    @Override
    public void setToolbarTitle(@Nullable String title) {
        titleView.setText(title);
    }

    @Override
    public void setToolbarColor(@ColorInt int color, boolean isDark) {
        titleView.setBackgroundColor(color);
    }

    @Override
    public void setToolbarForegroundColor(@ColorInt int foregroundColor) {
        titleView.setTextColor(foregroundColor);
    }

    @Override
    public void setNavigationColor(@ColorInt int color, boolean isDark) {
        // The stand-in's title bar has no navigation button to colour.
    }

    // ------------------------ Editor, status picker, messages ------------------------

    @Override
    public void showNoteEditor() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hideNoteEditor() {
        dismissKeyboard();
        setVisibility(GONE);
    }

    /** The stand-in offers no review status picker. */
    @Override
    public void showStatusPicker() {
    }

    @Override
    public void hideStatusPicker() {
    }

    @Override
    public void showMessage(@NonNull String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
