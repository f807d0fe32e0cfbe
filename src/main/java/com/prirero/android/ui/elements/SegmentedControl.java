/*
 * A horizontal row of toggle buttons where selecting one clears the others. Buttons are added with
 * addButton, which themes each one from JSON directives. displayButtons is then called once all
 * buttons are present, to set edge padding and select the first button. Each button finds its
 * control through getParent, so select and setTextDescription work only after the button has been
 * added here.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;

import java.util.ArrayList;
import java.util.List;

public class SegmentedControl extends LinearLayout {

	/**
	 * Kept in the order buttons were added; displayButtons relies on this order to find the first
	 * and last button.
	 */
	private List<SegmentedButton> mButtons = new ArrayList<SegmentedButton>();

	public SegmentedControl(final Context context, AttributeSet attrs) {super(context, attrs);}

	public SegmentedButton addButton(String title, final JsonNode directives)
	{
		final SegmentedButton sb = new SegmentedButton(getContext(), title);
		sb.applyTheme(directives);
		mButtons.add(sb);
		addView(sb);
		return sb;
	}

	/**
	 * The first button gets padding only on its right and the last only on its left, while middle
	 * buttons get it on both sides; a single button takes only the first branch. The first button
	 * is also selected, so the row starts with one active segment.
	 */
	public void displayButtons()
	{
		int pad = (int) getResources().getDimension(R.dimen.segmented_control_negative_padding);
		for (int i = 0, numItems = mButtons.size(); i < numItems; i++) {
			SegmentedButton sb = mButtons.get(i);
			if (i == 0) {
				sb.setPadding(0, 0, pad, 0);
				sb.select();
			} else if (i == mButtons.size()-1) {
				sb.setPadding(pad, 0, 0, 0);
			} else {
				sb.setPadding(pad, 0, pad, 0);
			}
		}
	}

	public void resetButtonsDefaultText()
	{
		for (SegmentedButton btn : mButtons) {
			btn.setDefaultText();
		}
	}

	/**
	 * Uses equals, which falls back to identity unless overridden, so every other button is
	 * cleared and the passed one is left unchanged.
	 */
	public void unselectOthers(SegmentedButton btn)
	{
		for (SegmentedButton button : mButtons) {
			if (!button.equals(btn)) {
				button.setSelected(false);
			}
		}
	}

	public void selectButton(SegmentedButton btn)
	{
		btn.setSelected(true);
		unselectOthers(btn);
	}

	public static class SegmentedButton extends LinearLayout
	{
		private final String mTitle;
		private final Button mButton;
		private final LinearLayout mContainer;

		/**
		 * Inflates the shared toolbar layout and wraps it, forwarding taps on the inner Button to
		 * this view's own click handling, so listeners set on the SegmentedButton receive them.
		 */
		@SuppressWarnings("deprecation")
        public SegmentedButton(final Context context, final String text)
		{
			super(context);
			mTitle = text;
			View toolbar = LayoutInflater.from(getContext()).inflate(R.layout.button_toolbar, null);
			mButton  = toolbar.findViewById(R.id.button);
			mContainer = toolbar.findViewById(R.id.container);
			mButton.setText(text);
			mButton.setVisibility(View.VISIBLE);
			mButton.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {performClick();}
			});
			addView(toolbar);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void setPadding(int left, int top, int right, int bottom)
		{
			super.setPadding(left, top, right, bottom);
			// The same amounts are subtracted from the inner button's current padding, so each
			// call shifts it again. For example, a pad of 8 on the right reduces the button's
			// right padding by 8.
			mButton.setPadding(mButton.getPaddingLeft()-left, mButton.getPaddingTop()-top, mButton.getPaddingRight()-right, mButton.getPaddingBottom()-bottom);
		}

		@Override
		public void setSelected(boolean selected)
		{
			super.setSelected(selected);
			mButton.setSelected(selected);
		}

		public SegmentedControl getSegmentedControl()
		{
			// The cast needs the parent to be a SegmentedControl; with no parent, callers of this
			// method receive null.
			return (SegmentedControl) getParent();
		}

		public void select()
		{
			getSegmentedControl().selectButton(this);
		}

		public void setDefaultText()
		{
			mButton.setText(mTitle);
		}

		/**
		 * Resets every button to its plain title first, so only this button shows a description,
		 * as in "Title: text".
		 */
		public void setTextDescription(final String text)
		{
			getSegmentedControl().resetButtonsDefaultText();
			mButton.setText(mTitle + ": " + text);
		}

		private void applyTheme(final JsonNode directives)
		{
			Themer.themeSegmentedControl("segmented_control", mButton, directives);
		}
	}
}
