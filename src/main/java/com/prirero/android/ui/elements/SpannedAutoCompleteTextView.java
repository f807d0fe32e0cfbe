/*
 * An autocomplete field that turns each chosen suggestion into a highlighted chip followed by a
 * space. replaceText adds the chip to spannableInfos, rebuilds the whole text from all chips, and
 * updates startOfText to the length the chips take up. performFiltering then filters only the text
 * typed after the chips.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class SpannedAutoCompleteTextView extends AutoCompleteTextView {

	TextWatcher textWatcher;
	/**
	 * Total length of the chip prefix, each chip counted with its trailing space.
	 */
	int startOfText = 0;
	List<SpannableInfo> spannableInfos = new ArrayList<SpannableInfo>();
	boolean isInitialized = false;
	
	public SpannedAutoCompleteTextView(final Context context) {
		super(context);
	}

    public SpannedAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SpannedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

	protected void setStartOfText() {
		startOfText = 0;
		for(SpannableInfo info : spannableInfos) {
			// For example, chips "ab" and "cde" give 3 + 4 = 7.
			startOfText += info.spannable.length()+1;
		}
	}

	@Override
	protected void replaceText(final CharSequence text)
	{
        BackgroundColorSpan bcs = new BackgroundColorSpan(Color.parseColor("#70a8d4"));
        Spannable spannable = new SpannableString(text);
        // The span covers the whole suggestion, and exclusive bounds keep text typed next to it
        // from taking on the highlight.
        spannable.setSpan(bcs, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableInfos.add(new SpannableInfo(spannable));
        displaySpannables(text);
        // This counts all the chips shown.
        setStartOfText();
	}

    /**
     * Rebuilds only from the stored chips; the text argument is not used, so the field ends with a
     * chip and a space and nothing typed.
     */
    private void displaySpannables(CharSequence text) {
        setText("");
        for(SpannableInfo si : spannableInfos) {
            append(si.spannable);
            append(" ");
        }
    }

    private void displaySpannablesAndText(CharSequence text) {

        setText("");
        for(SpannableInfo si : spannableInfos) {
            append(si.spannable);
            append(" ");
        }
        append(text);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode)
    {
        CharSequence filter = text;
        // If the text is shorter than the chip prefix, for example after the user deletes into it,
        // the whole text is filtered instead.
        if (startOfText > 0 && startOfText <= text.length()) {
            filter = text.subSequence(startOfText, text.length());
        }
        super.performFiltering(filter, keyCode);
    }

	public class SpannableInfo {
		public int start;
		public int end;
		public Spannable spannable;
		
		public SpannableInfo(Spannable spannable) {
			this.spannable = spannable;
		}
	}
}
