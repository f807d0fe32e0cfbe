/*
 * Function whose execute does nothing with the given fragment.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

class ShowHomeFunction extends PrireRoFunction {
	protected static final String TAG = ShowHomeFunction.class.getSimpleName();

	@Override
	public void execute(Fragment root) {
	}
}
