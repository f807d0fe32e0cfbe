/*
 * An AppCompat autocomplete text field whose filtering, text replacement and drop-down overrides
 * only call the superclass, so it behaves like its parent while giving a place to change those
 * steps.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class PrireRoAutoCompleteView  extends AppCompatAutoCompleteTextView {

    public PrireRoAutoCompleteView(final Context context)
    {
        super(context);
    }

    public PrireRoAutoCompleteView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PrireRoAutoCompleteView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void performFiltering(CharSequence text, int keyCode)
    {
        super.performFiltering(text, keyCode);
    }

    @Override
    protected void replaceText(final CharSequence text)
    {
        super.replaceText(text);
    }

    @Override
    public void showDropDown() {
        super.showDropDown();
    }
}
