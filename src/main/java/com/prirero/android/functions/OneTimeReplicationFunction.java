/*
 * Replicates a set of documents from the cloud once and then runs the caller's nav events for
 * success or failure. `execute` reads `ReplicateParams`. When `success_on_exists` is set, it first
 * tries to load every document locally on a background `SimpleTask` and runs the Success events if
 * that works; otherwise it falls back to replication. The static, class-synchronized `replicate`
 * keys a shared `OneTimeReplicationTracker` by the document id set and can show a
 * `LoadingFragment`. It starts an io-thread chain only when no replication for those ids is
 * registered: `replicateAndWait`, then `validateDocsExistence`. The tracker entry is then removed,
 * and Success or Fail events run once an activity is visible.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.replicator.Replication;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.OneTimeReplicationTracker;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.NavEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Provide ability to replicate (one-time) one or more docs and/or run nav-events on success or failure.
 */
class OneTimeReplicationFunction extends UIPrireRoFunction {
    protected static final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();
    private static final String TAG = OneTimeReplicationFunction.class.getSimpleName();

    /**
     * Application instance passed as the context to `runEvents` on the local-hit path.
     */
    PrireRoApplication mApp = PrireRoApplication.getInstance();

    @Override
    public void execute(Fragment root) {
        ReplicateParams replicateParams = getParameters(ReplicateParams.class);

        if (replicateParams != null) {
            // Duplicate ids collapse, e.g. ["a","a","b"] becomes {a,b}, so the tracker key and the
            // replication request list each id once.
            HashSet<String> uniqueDocIds = new HashSet<>(replicateParams.getDocIds());
            // Never null: an absent "on" key yields an empty list, so the event runs below do not
            // need a null check.
            List<NavEvent> onEvents = replicateParams.getNavEventSpecs();
            boolean alwaysConsiderAsSuccessIfDocsPresent = replicateParams.isAlwaysConsiderAsSuccessIfDocsPresent();
            // Any exception from loading the docs sends control to `onError`, which replicates;
            // only a clean pass skips the network and fires Success directly.
            SimpleTask checkDocsExistenceTask = new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    validateDocsExistence(uniqueDocIds);
                }

                @Override
                protected void onError(Throwable t) {
                    replicate(root, replicateParams);
                }

                @Override
                protected void onSuccess() {
                    NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Success, new RenderValues(), mApp);
                }
            };

            // With the flag set, docs already on the device short-circuit replication; otherwise
            // replication always runs.
            if (alwaysConsiderAsSuccessIfDocsPresent) {
                checkDocsExistenceTask.execute();
            } else {
                replicate(root, replicateParams);
            }
        }
    }

    private void replicate(Fragment root, ReplicateParams replicateParams) {
        // Bridges the instance call into the static, class-synchronized `replicate`.
        replicate(replicateParams);
    }

    // replicate one or more doc from cloud with suppression of replication collisions (one by one).
    public static synchronized void replicate(ReplicateParams replicateParams) {
        // Because the method is static synchronized, the tracker check and the dispatcher setup
        // below run one call at a time across all instances.
        HashSet<String> uniqueDocIds = new HashSet<>(replicateParams.getDocIds());
        List<NavEvent> onEvents = replicateParams.getNavEventSpecs();
        boolean showLoadingIndicator = replicateParams.getShowLoadingIndicator();
        String loadingTitle = replicateParams.getLoadingTitle();


        OneTimeReplicationTracker<LoadingFragment> oneTimeReplicationTracker = OneTimeReplicationTracker.getFragmentBasedReplicationTracker();
        // Read before this call obtains its own dispatcher, so it reflects only earlier calls for
        // the same id set.
        boolean replicationAlreadyRunning = oneTimeReplicationTracker.isLoadingDispatcherExists(uniqueDocIds);

        UrlCacher.LoadingStatusDispatcher<LoadingFragment> cancellationDispatcher;

        // Create loading dispatcher
        if (showLoadingIndicator) {
            // The loading indicator is added even when a replication for these ids is already
            // running; no new replication is started in that case.
            LoadingFragment loadingFragment = LoadingFragment.newInstance(true, loadingTitle);
            FragmentHelper.addLoadingFragment(loadingFragment);
            cancellationDispatcher = oneTimeReplicationTracker.getLoadingDispatcher(uniqueDocIds, loadingFragment);
        } else {
            // empty cancellation dispatcher
            cancellationDispatcher = UrlCacher.LoadingStatusDispatcher.getEmpty();
        }

        if (!replicationAlreadyRunning) {
            // Copied into a local that is never reassigned, because `cancellationDispatcher` is
            // assigned in two branches and the lambdas below need an effectively final variable.
            UrlCacher.LoadingStatusDispatcher<LoadingFragment> dispatcher = cancellationDispatcher;
            // An exception thrown in either `doOnSuccess` step is routed by RxJava to the error
            // consumer, so replication errors and failed local loads both end in the Fail branch.
            Single.just(uniqueDocIds)
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess(ids -> replicateAndWait(ids, dispatcher, replicateParams))
                    .doOnSuccess(OneTimeReplicationFunction::validateDocsExistence)
                    .subscribe(ids -> {
                        // The tracker entry is removed before completion is signalled, so a later
                        // call for the same ids can start a fresh replication.
                        oneTimeReplicationTracker.removeDispatcher(ids);
                        // Success events run only when `onLoadingComplete` returns true, and only
                        // after an activity is visible.
                        boolean loadingFragmentIsActive = dispatcher.onLoadingComplete();
                        if (loadingFragmentIsActive) {
                            AppHelper.INSTANCE.onActivityVisible((fm) -> NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Success, new RenderValues()));
                        }
                    }, t -> {
                        // The error path mirrors the success path: log, drop the tracker entry,
                        // then run Fail events under the same condition.
                        PrireRoLog.e(TAG, "documents not replicated: " + uniqueDocIds, t);

                        oneTimeReplicationTracker.removeDispatcher(uniqueDocIds);
                        boolean loadingFragmentIsActive = (dispatcher != null) && dispatcher.onLoadingComplete();
                        if (loadingFragmentIsActive) {
                            AppHelper.INSTANCE.onActivityVisible((fm) -> NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Fail, new RenderValues()));
                        }
                    });
        }
    }

    /**
     * Starts replication of the docs and waits until it finishes, is cancelled or the device goes offline.
     * Throws IOException on failure unless docs presence is always considered a success.
     *
     * @param uniqueDocIds docs ids to replicate
     */
    private static void replicateAndWait(HashSet<String> uniqueDocIds, UrlCacher.LoadingStatusDispatcher<LoadingFragment> cancellationDispatcher, ReplicateParams replicateParams) throws CouchbaseLiteException, InterruptedException, IOException {
        // The returned `Replication` is polled rather than observed, which blocks this io thread
        // until it stops.
        Replication replicator = ServiceManager.getInstance().startDocsReplication(uniqueDocIds, null);
        // Polls once per second; going offline or a cancellation request from the loading
        // indicator stops the replicator and leaves the loop.
        while (replicator.isRunning()) {
            if (!NetworkHelper.isOnline() || cancellationDispatcher.isCancellationRequested()) {
                replicator.stop();
                break;
            }
            Thread.sleep(TimeUnit.SECONDS.toMillis(1));
        }

        // With `success_on_exists` set, errors and offline state are ignored here, and the local
        // existence check that follows decides the outcome. For example, offline with all docs
        // already stored still ends in Success.
        if ((replicator.getLastError() != null || !NetworkHelper.isOnline()) && !replicateParams.isAlwaysConsiderAsSuccessIfDocsPresent()) {
            throw new IOException("One Time Replication failed", replicator.getLastError());
        }
    }

    /**
     * Check if there is some docs for ids in the local database
     * by loading each of them.
     *
     * @param uniqueDocIds docs ids to check presence
     */
    private static void validateDocsExistence(HashSet<String> uniqueDocIds) throws IOException {
        // Reads from the active event's database; results are discarded and only an exception from
        // `get` counts as failure.
        PrireRoDatabase eventDatabase = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
        for (String id : uniqueDocIds) {
            eventDatabase.get(PrireRoDocument.class, id);
        }
    }

    /**
     * Jackson-bound parameters. When a key is absent, `show_hud` and `success_on_exists` default
     * to true and the other fields stay null.
     */
    public static class ReplicateParams {
        @JsonProperty("document_ids")
        List<String> mDocIds;

        @JsonProperty("show_hud")
        boolean showLoadingIndicator = true;

        @JsonProperty("on")
        List<NavEvent> mNavEventSpecs;

        @JsonProperty("loading_title")
        String loadingTitle;

        @JsonProperty("success_on_exists")
        boolean alwaysConsiderAsSuccessIfDocsPresent = true;

        public List<String> getDocIds() {
            return mDocIds;
        }

        public boolean getShowLoadingIndicator() {
            return showLoadingIndicator;
        }

        public List<NavEvent> getNavEventSpecs() {
            // Substitutes an immutable empty list when "on" was not supplied.
            return MoreObjects.firstNonNull(mNavEventSpecs, ImmutableList.of());
        }

        public String getLoadingTitle() {
            return loadingTitle;
        }

        public boolean isAlwaysConsiderAsSuccessIfDocsPresent() {
            return alwaysConsiderAsSuccessIfDocsPresent;
        }
    }
}
