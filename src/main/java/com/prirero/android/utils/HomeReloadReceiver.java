/*
 * Rebuilds the home screen when a reload intent arrives. It reads the active event's home
 * configuration, loads its data source, turns the first item into a NavDoc and swaps a new
 * NavFragment into the home container through the fragment manager AppHelper supplies. Nothing
 * happens when the configuration is missing or disabled, or when the source yields null.
 */
package com.prirero.android.utils;

import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.navdoc.NavDoc;

public class HomeReloadReceiver extends BaseAppReloadReceiver {

    private static final String TAG = "HomeReloadReceiver";

    private static PrireRoApplication app = PrireRoApplication.getInstance();

    @Override
    public void handleReloadIntent(Intent reloadIntent) {
        reloadHome();
    }

    public void reloadHome() {
        final ConfigDocument.FunctionalityConfig homeConfig = app.getActiveEvent().getConfigDoc().getHomeConfig();

        if (homeConfig == null || !homeConfig.getEnabled()) {
            return;
        }

        SourceLoader.forDataSource(homeConfig.getDataSource(), "home").loadSource(sourceItems -> {
            if (sourceItems != null) {
                try {
                    ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
                    // An empty item list makes get(0) throw, and the outer catch logs it. A failed
                    // conversion is logged there too.
                    NavDoc navDocument = mapper.convertValue(sourceItems.get(0), NavDoc.class);
                    try {
                        NavFragment<?, ?> navFragment = NavFragment.createNavFragment(navDocument);
                        navFragment.setOwnToolbar(false);

                        // commitNowAllowingStateLoss runs the replacement synchronously and does
                        // not throw if the activity state is already saved. The "home" tag
                        // identifies the fragment in that container.
                        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager ->
                                currentFragmentManager.beginTransaction()
                                        .replace(R.id.home_container, navFragment, "home")
                                        .commitNowAllowingStateLoss());
                    } catch (IllegalStateException e) {
                        PrireRoLog.e(TAG, "Unable to create fragment", e);
                    }

                } catch (Exception e) {
                    PrireRoLog.e(TAG, "Unable to execute fragment transaction!", e);
                }
            }
        });
    }
}
