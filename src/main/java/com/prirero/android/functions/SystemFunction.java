/*
 * Opens the root URI with an ACTION_VIEW intent when an installed activity can handle it,
 * otherwise only logs a warning.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.prirero.android.utils.PrireRoLog;

public class SystemFunction extends PrireRoFunction {
	@Override
	public void execute(Fragment frg) {
		final Intent systemIntent = new Intent(Intent.ACTION_VIEW, getUri().getRootUri());
		// Checking first avoids the ActivityNotFoundException that startActivity throws when
		// nothing matches.
		if (systemIntent.resolveActivity(frg.getActivity().getPackageManager()) != null) {
			frg.getActivity().startActivity(systemIntent);
		} else {
			PrireRoLog.w(TAG, "No external system app registered for URL: " + getUri().getRootUri());
		}
	}
}
