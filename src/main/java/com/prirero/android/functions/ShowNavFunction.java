/*
 * Moves back through the fragment back stack to the navigation target named by the "_id"
 * parameter. The two home ids clear the whole stack and the bottom-navigation history. Any other
 * id pops to its named entry. Failures are logged and never rethrown.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.PrireRoLog;

class ShowNavFunction extends UIPrireRoFunction {
	@Override
	public void execute(Fragment frg) {
		final String navDocId = (String)getParameters().get("_id");

		final FragmentManager fmgr = frg.getFragmentManager();
		if(navDocId.equals("nav_home1") || navDocId.equals("nav_home")) {
			try {
				FragmentHelper.clearFragmentsBackStack(fmgr, "shownav 'home'");
				BottomNavigationNavFragment.navBackstack.clear();
				// Receivers of this local broadcast learn that the navigation history was reset.
				LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(new Intent("BottomNavigationNavFragment#navEvent"));
				BottomNavUtils.onNavigationUpdated(frg.getFragmentManager());
			} catch (Exception e) {
				PrireRoLog.w(TAG, "Unable to pop backstack to " + navDocId, e);
			}
		} else {
			try {
				ReportingUtils.leaveBreadcrumb("Going back to " + navDocId + ". Caused by shownav.");
				int backstackSizeBefore = fmgr.getBackStackEntryCount();

				// Flag 0 keeps the named entry itself on the stack; an unknown name pops nothing.
				fmgr.popBackStackImmediate(navDocId, 0);

				int backstackSizeAfter = fmgr.getBackStackEntryCount();

				// Reports how many entries were removed, e.g. 5 before and 2 after gives 3.
				BottomNavUtils.popBackstack(backstackSizeBefore - backstackSizeAfter);
			} catch (Exception e) {
				PrireRoLog.w(TAG, "Unable to pop backstack to " + navDocId, e);
			}
		}
	}
}
