/*
 * Extends AppCompatEditText to show one page of a larger text held by a PageSystem.
 * setText(String) builds the PageSystem from the full text and hands its current page to
 * replaceTextKeepCursor, which swaps the shown text and keeps the cursor where it can be seen. On
 * each draw, onDraw compares the line count and the page's starting line with the values cached at
 * the last refresh; when either has changed, LineUtils rebuilds its per-line data from the layout
 * and text. The view requests focus when it is created and shows the soft keyboard through
 * DeviceHelper once it is attached to a window.
 */
package com.prirero.android.ui.views.FastRenderingEditText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.prirero.android.helpers.DeviceHelper;

public class FastRenderingEditText extends AppCompatEditText {

    private LineUtils lineUtils;

    private PageSystem pageSystem;

    /**
     * Line count and page starting line seen at the last LineUtils refresh in onDraw; both start
     * at 0.
     */
    private int lineCount;
    private int startingLine;
    private int lastVisibleIndex;
    private int firstVisibleIndex;

    public FastRenderingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupEditor();
    }

    private void setupEditor() {
        this.requestFocus();
        lineUtils = new LineUtils();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DeviceHelper.showKeyboard(getContext(), this);
    }

    public void setText(String string) {
        pageSystem = new PageSystem(string);
        replaceTextKeepCursor(pageSystem.getCurrentPageText());
    }

    /**
     * A non-null string resets the cursor to offset 0, while null re-applies the current editable
     * text and keeps the existing selection.
     */
    public void replaceTextKeepCursor(String string) {


        final int cursor, cursorEnd;

        if (string != null) {
            cursor = cursorEnd = 0;
        } else {
            cursor = getSelectionStart();
            cursorEnd = getSelectionEnd();
        }

        // The conditional's type is CharSequence, so this calls TextView.setText(CharSequence) and
        // not the setText(String) above, and the PageSystem is not rebuilt.
        setText(string != null ? string : getEditableText());

        // The text offsets at the top and the bottom of the view's visible area; without a layout
        // or a visible area they keep their last values (0 at first).
        Layout layout = getLayout();
        Rect visible = new Rect();
        if (layout != null && getLocalVisibleRect(visible)) {
            firstVisibleIndex = layout.getLineStart(layout.getLineForVertical(visible.top - getTotalPaddingTop()));
            lastVisibleIndex = layout.getLineEnd(layout.getLineForVertical(visible.bottom - getTotalPaddingTop()));
        }
        boolean isCursoronScreen = cursor >= firstVisibleIndex && cursor <= lastVisibleIndex;

        // A cursor outside the visible range moves to the top of it: cursor 500 with visible
        // offsets 120 to 340 gives 120.
        int newCursorPos =  isCursoronScreen ? cursor : firstVisibleIndex;

        // Keeps setSelection within 0..length() of the newly set text.
        if(newCursorPos > -1 && newCursorPos <= length()) {

            // Keep an existing selection range; otherwise place the cursor
            if (cursorEnd != cursor) {
                setSelection(cursor, cursorEnd);
            } else {
                setSelection(newCursorPos);
            }

        }

    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {

        if(pageSystem != null && (lineCount != getLineCount() || startingLine != pageSystem.getStartingLine())){
            startingLine = pageSystem.getStartingLine();
            lineCount = getLineCount();
            lineUtils.updateHasNewLineArray(pageSystem.getStartingLine(), lineCount, getLayout(), getText().toString());
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event){
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        return super.onKeyUp(keyCode,event);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        return super.onTextContextMenuItem(id);
    }

}
