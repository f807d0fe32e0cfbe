/*
 * Makes the inherited text-selection methods of an auto-complete field do nothing, while the three
 * constructors pass straight to the superclass so the view works from code or from layout XML.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView that ignores all selection changes.
 */
public class UnselectableAutoCompleteTextView extends AutoCompleteTextView {

    public UnselectableAutoCompleteTextView(Context context) {
        super(context);
    }

    public UnselectableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnselectableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Without the superclass call, select-all requests leave the current cursor and selection
     * unchanged.
     */
    @Override
    public void selectAll() {
        //nothing
    }

    @Override
    public void setSelection(int start, int stop) {
        //nothing
    }

    /**
     * Both setSelection overloads ignore their arguments, even out-of-range indices, since nothing
     * reaches the superclass.
     */
    @Override
    public void setSelection(int index) {
        //nothing
    }

    /**
     * This is the view's selected state, not text selection, and this method never changes it.
     */
    @Override
    public void setSelected(boolean selected) {
        //nothing
    }

    @Override
    public void extendSelection(int index) {
        //nothing
    }
}
