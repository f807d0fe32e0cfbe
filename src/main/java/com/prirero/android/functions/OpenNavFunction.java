/*
 * Opens a nav screen chosen by the "_id" parameter. An empty id uses the parameters themselves as
 * the nav document. "nav_home"/"nav_home1" clear the back stack and bottom-nav history instead. A
 * known id merges the app's cached nav map with the parameters, and any other id is loaded from
 * the active event database on a background task. Every opening path ends in `loadNavDocument`,
 * which converts the map to a `NavDoc`, suppresses rapid repeats, and shows either a PDF or a
 * `NavFragment`. The throttle state is static, so it is shared by every instance and subclass.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.NavFragmentType;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.pdf.PdfManager;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

@SuppressWarnings("unchecked")
public class OpenNavFunction extends UIPrireRoFunction {
    protected static final String TAG = OpenNavFunction.class.getSimpleName();
    /**
     * Time of the last opened screen, in `SystemClock.elapsedRealtime()` milliseconds.
     */
    private static long lastExecutionTime = 0;
    private static final int TIME_BETWEEN_EXECUTION = 1000; // one page view in 1 second

    /**
     * Last opened nav document, compared with `equals` for the repeat check.
     */
    private static NavDoc lastNavDoc;

    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    private static final boolean HAS_OWN_TOOLBAR = true;

    @Override
    public void execute(Fragment frg) {
        final Map params = getParameters();
        final String id = (String) params.get("_id");
        final Map<String, Map<String, Object>> allNavs = prireRoApplication.getAllNavs();

        // No id: the parameters map itself is treated as the nav document.
        if (Strings.isNullOrEmpty(id)) {
            loadNavDocument(params, frg.getFragmentManager());
            return;
        }

        // If clearing the back stack throws, the error is logged and execution falls through to
        // the normal lookup of this id.
        if ((id.equals("nav_home1") || id.equals("nav_home"))) {
            try {
                FragmentHelper.clearFragmentsBackStack(frg.getFragmentManager(), "shownav 'home'");
                BottomNavigationNavFragment.navBackstack.clear();

                // Tells the bottom navigation to refresh after its history was cleared.
                LocalBroadcastManager.getInstance(prireRoApplication).sendBroadcast(new Intent("BottomNavigationNavFragment#navEvent"));
                BottomNavUtils.onNavigationUpdated(frg.getFragmentManager());
                return;
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to pop backstack to " + id, e);
            }
        }

        if (allNavs.containsKey(id)) {
            Map navDoc = allNavs.get(id);
            // Copies so the shared map from `getAllNavs` is not modified. Parameters are put last
            // and win on key collisions, e.g. nav {title:"A"} plus params {title:"B"} gives title
            // "B".
            Map<String, Object> m = new HashMap<>(); // copy old one to a new
            m.putAll(navDoc);
            m.putAll(params); // paste all global query params to nav doc
            loadNavDocument(m, frg.getFragmentManager());
        } else {
            new AsyncTask<Void, Void, Map<String, Object>>() {
                @Override
                protected Map<String, Object> doInBackground(Void... voids) throws Exception {
                    final PrireRoDatabase eventDatabase = prireRoApplication.getActiveEvent().getEventDatabase();

                    Map<String, Object> m = new HashMap<>();
                    try {
                        // If this throws `DatabaseOperationException`, `m` stays the empty map, so
                        // the screen is built from the parameters alone.
                        m = eventDatabase.get(Map.class, id);
                    } catch (DatabaseOperationException doe) {
                        Timber.w(doe, "DatabaseOperationException during loading of home-launcher");
                    }
                    m.putAll(params);
                    return m;
                }

                @Override
                protected void onError(Throwable throwable) {
                    PrireRoLog.e(TAG, "Unable to load nav with the id: " + id, throwable);
                }

                @Override
                protected void onSuccess(final Map<String, Object> navDocData) {
                    loadNavDocument(navDocData, frg.getFragmentManager());
                }
            }.execute();
        }
    }

    @VisibleForTesting
    public void loadNavDocument(Map<String, Object> info, FragmentManager fmgr) {
        try {
            final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            // A map that cannot be converted throws here and is logged by the outer catch; nothing
            // is shown.
            final NavDoc navDocument = mapper.convertValue(info, NavDoc.class);

            // Skips only an identical document within 1000 ms. For example, the same doc at 5000
            // and 5600 ms is shown once (600 < 1000), while a different doc at 5600 ms opens.
            if (!navDocument.equals(lastNavDoc) || SystemClock.elapsedRealtime() - lastExecutionTime >= TIME_BETWEEN_EXECUTION) {
                // load nav doc
                lastExecutionTime = SystemClock.elapsedRealtime();
                lastNavDoc = navDocument;
                // Full-screen presentation applies only on tablets.
                final boolean fullScreenRequired = prireRoApplication.isTablet() && navDocument.isFullscreen();

                ReportingUtils.leaveBreadcrumb("opening screen " + navDocument.getBreadcrumbName());

                NavFragment<?, ?> fragment;
                if (navDocument.getNavType() == NavFragmentType.DocumentNav) {
                    // Document navs are handed to `PdfManager` and do not pass through
                    // `addTopFragment`.
                    PdfManager.getInstance().showPdfFragment(fmgr, (DocumentNavDoc) navDocument, fullScreenRequired);
                } else {
                    try {
                        fragment = NavFragment.createNavFragment(navDocument, mUri.isBeforeStart(), HAS_OWN_TOOLBAR);
                    } catch (IllegalStateException e) {
                        // Creation failure is logged and nothing is added.
                        PrireRoLog.e(TAG, "Unable to create fragment", e);
                        return;
                    }
                    // The document id becomes the fragment tag, which `OpenOrUpdateNavFunction`
                    // later looks up.
                    addTopFragment(fragment, navDocument.getId(), fullScreenRequired);
                }

            }
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to execute fragment transaction!", e);
        }
    }

    @VisibleForTesting
    public void setPrireRoUri(PrireRoUri prireRoUri) {
        super.setUri(prireRoUri);
    }

    @VisibleForTesting
    public void setLastNavDoc(NavDoc navDoc) {
        // Seeds the static throttle state for tests; it affects every instance.
        lastNavDoc = navDoc;
    }
}
