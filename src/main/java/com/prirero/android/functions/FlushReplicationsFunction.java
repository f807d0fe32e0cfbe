/*
 * Flushes replications through the ServiceManager singleton, picking which ones from the "id"
 * parameter. Afterwards it records an analytics SyncEvent when the "force" parameter is true.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.SyncEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The raw List cast passed to flushReplications is what raises the unchecked warning.
 */
@SuppressWarnings("unchecked")
public class FlushReplicationsFunction extends PrireRoFunction {

    @Override
    public void execute(Fragment frg) {

        ServiceManager smgr = ServiceManager.getInstance();
        Object replicationIDs = getParameters().get("id");
        // A String id is wrapped in a one-element list and a List is passed through as is.
        // Anything else, including a missing key, falls to the no-argument flushReplications.
        if (replicationIDs instanceof String) {
            List<String> replicationIDsList = new ArrayList<>();
            replicationIDsList.add((String) replicationIDs);
            smgr.flushReplications(replicationIDsList);
        } else {
            if (replicationIDs instanceof List) {
                smgr.flushReplications((List) replicationIDs);
            } else {
                smgr.flushReplications();
            }
        }
        trackSyncEventWhenPaxDoSync();
    }

    private void trackSyncEventWhenPaxDoSync() {
        Object forceObj = getParameters().get("force");
        // Only an actual Boolean true counts; the string "true" or a missing key gives false.
        boolean force  = forceObj instanceof Boolean ? (boolean) forceObj : false;
        if (force) {
            AnalyticManager.getInstance()
                    .add(new SyncEvent());
        }
    }
}
