/*
 * Base listener whose five replication-status hooks all have empty bodies. A subclass overrides
 * only the events it cares about, and any hook it leaves alone does nothing when invoked.
 */
package com.prirero.android.listeners;

import com.couchbase.lite.replicator.Replication;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.services.ReplicationService;

public class ReplicatorsStatusListener {

    public void onSingleReplicationStatusChanged(final ReplStreamType replStreamType,
                                                 final Replication replication ) {

    }

    public void onEventSyncStatusChanged(ReplicationService.EventSyncStatus eventSyncStatus) {

    }

    public void onAllReplicationsFinished() {

    }

    public void onProgressChanged(int completedDoc, int totalDocs) {

    }

    public void onPersistentReplicationError(Throwable e, ReplStreamType replStreamType) {

    }
}
