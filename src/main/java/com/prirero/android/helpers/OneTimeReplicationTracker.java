/*
 * Keeps one shared loading-status dispatcher per set of document ids, so receivers that ask about
 * the same set attach to the same dispatcher. A single static instance serves LoadingFragment
 * receivers.
 */
package com.prirero.android.helpers;

import com.prirero.android.fragments.LoadingFragment;

import java.util.HashMap;
import java.util.Set;

public final class OneTimeReplicationTracker<T extends UrlCacher.LoadingStatusReceiver> {

    //region [ Static reference for OneTimeReplicationTracker<LoadingFragment> ]
    private static OneTimeReplicationTracker<LoadingFragment> fragmentBasedReplicationTracker = new OneTimeReplicationTracker<>();
    public static OneTimeReplicationTracker<LoadingFragment> getFragmentBasedReplicationTracker() {
        return fragmentBasedReplicationTracker;
    }
    //endregion

    //region [ One Time Replication Methods ]
    private OneTimeReplicationTracker() { }

    /**
     * Keys use Set equality, so different Set objects with the same ids share an entry. A key set
     * changed after insertion can no longer be found.
     */
    private HashMap<Set<String>, UrlCacher.LoadingStatusDispatcher<T>> activeDispatchers = new HashMap<>();

    /**
     * Creates and stores a dispatcher on the first request for a set and returns the stored one
     * afterwards, attaching the receiver on every call. A fresh dispatcher appears only after
     * removeDispatcher.
     */
    public UrlCacher.LoadingStatusDispatcher<T> getLoadingDispatcher(Set<String> docsToReplicate, T loadingFragment) {
        UrlCacher.LoadingStatusDispatcher<T> cancelReplicationDispatcher = activeDispatchers.get(docsToReplicate);
        if (null == cancelReplicationDispatcher) {
            cancelReplicationDispatcher = new UrlCacher.LoadingStatusDispatcher<>();
            activeDispatchers.put(docsToReplicate, cancelReplicationDispatcher);
        }
        cancelReplicationDispatcher.attach(loadingFragment);
        return cancelReplicationDispatcher;
    }

    public void removeDispatcher(Set<String> docsToReplicate) {
        activeDispatchers.remove(docsToReplicate);
    }

    public boolean isLoadingDispatcherExists(Set<String> docsToReplicate) {
        return activeDispatchers.containsKey(docsToReplicate);
    }
    //endregion
}
