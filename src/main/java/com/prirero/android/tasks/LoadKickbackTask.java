/*
 * Makes sure the event's device database holds a set of documents, the fixed theme, replsettings
 * and settings ids plus the event's own id, copying each missing one from the remote node
 * database. setEvent must be called before the task runs, because onPreExecute and doInBackground
 * both read the event. doInBackground merges the ids into the event's kickback set and gives each
 * id to a fixed thread pool, whose runnables read the local copy or download, validate, parse and
 * bulk-insert it. The runnables share the event object and one failure slot, which the calling
 * thread rethrows after the pool finishes.
 */
package com.prirero.android.tasks;

import android.support.annotation.CallSuper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.models.EventDocument;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.SettingsDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;

public class LoadKickbackTask extends SimpleTask {

    protected final static PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected final static String TAG = LoadKickbackTask.class.getSimpleName();

    /**
     * Attempts per kickback: the loop runs while the counter, starting at 1, is below 4, so a
     * download is tried at most three times.
     */
    private static final int maxKickBackAttempt = 3;


    private PrireRoEvent event;
    /**
     * Ids that every event needs, seeded by the constructor and extended with the event id in
     * onPreExecute; doInBackground trims this list against the kickbacks the event already
     * records.
     */
    protected List<String> kickBacksMixIns = new ArrayList<>();

    public LoadKickbackTask() {
        kickBacksMixIns.addAll(Arrays.asList(new String[]{"theme", "replsettings", "settings"}));
    }


    public void setEvent(PrireRoEvent event) {
        this.event = event;
    }

    /* (non-Javadoc)
     * @see com.prirero.android.concurrent.AsyncTask#onPreExecute()
     */
    @CallSuper
    @Override
    protected void onPreExecute() {
        // Needs setEvent to have run first; subclasses must keep this call so that the event's own
        // document is among the loaded kickbacks.
        kickBacksMixIns.add(event.getEventId());
    }

    @Override
    protected void doInBackground() throws Exception {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        //merge kickbacks: global, event defined, event done(downloaded)
        if ((event.getEventManifest().getActivationFlow() == null || event.getKickbacks() == null)) {
            // Without an activation flow any recorded kickbacks are dropped, so the set is rebuilt
            // from the mix-ins alone.
            event.setKickbacks(new HashSet<String>());
        } else {
            //remove already downloaded kickbacks
            kickBacksMixIns.removeAll(event.getKickbacks());
        }
        // Ids already recorded stay in the set and are still iterated below; their runnables find
        // them in the local database and skip the download.
        event.getKickbacks().addAll(kickBacksMixIns);

        int coresNum = Runtime.getRuntime().availableProcessors();

        // One thread per kickback, up to the core count: with 8 cores and 4 kickbacks the pool has
        // 4 threads, and with 2 cores it has 2 while the other kickbacks wait in the queue.
        ExecutorService executorLoadKickBack = Executors.newFixedThreadPool(Math.min(coresNum, event.getKickbacks().size()));
        // The first kickback that fails at a remote step fails the task once the pool has finished.
        final AtomicReference<Exception> failure = new AtomicReference<>();

        for (final String kickback : event.getKickbacks()) {
            executorLoadKickBack.execute(new Runnable() {

                @Override
                public void run() {
                    JsonNode kickBackDocNode;
                    boolean kickbackLoaded = false;
                    int kickBackAttempt = 1;
                    //try maxKickBackAttempts time to download the kickback
                    while (!kickbackLoaded && kickBackAttempt < maxKickBackAttempt + 1) {

                        try {
                            // A local hit counts as loaded and skips the remote path; an
                            // IOException here is taken to mean the document is absent.
                            kickBackDocNode = getDeviceDatabase().get(JsonNode.class, kickback);

                            kickbackLoaded = true;
                        } catch (IOException e1) {

                            PrireRoLog.i(TAG, "Kickback is not in the local db, starting loading: " + kickback);
                            long startTime = System.currentTimeMillis();

                            //connect to remote db
                            String kickBackUrl = PrireRoApi.getNodeDatabaseUrl(event) + "/" + kickback + "?attachments=true&revs=true";
                            Response response;
                            try {
                                // A failed download is tried again until the loop condition
                                // limits attempts. A failure at any later remote step is recorded as
                                // the task's failure and returns from this kickback's runnable, and a
                                // successful pass ends the loop.
                                response = new RemoteUrlLoader(kickBackUrl).get();
                            } catch (IOException ioe) {
                                PrireRoLog.e(TAG, "Wrong url for kickback", ioe);
                                // Only a failed download uses up an attempt and retries; once
                                // three downloads have failed the loop ends and the runnable
                                // returns with nothing recorded in failure.
                                kickBackAttempt++;
                                continue;
                            }

                            try {
                                //validate http response
                                validate(response, kickback);
                            } catch (BackEndTask.BackEndException e2) {
                                PrireRoLog.e(TAG, "Invalid response for kickback", e2);
                                // compareAndSet keeps the first error among concurrent runnables;
                                // later failures are only logged.
                                failure.compareAndSet(null, e2);
                                return;
                            }
                            //get document from the http response and parse to json
                            InputStream is = response.body().byteStream();
                            try {
                                kickBackDocNode = mapper.readTree(is);
                            } catch (IOException e2) {
                                PrireRoLog.e(TAG, "Invalid format for kickback", e2);
                                failure.compareAndSet(null, e2);
                                return;
                            }
                            //create bulk docs format for loading
                            ObjectNode container = JsonNodeFactory.instance.objectNode();
                            // new_edits false makes the CouchDB bulk endpoint store the document
                            // under the revision it already carries, which the revs=true download
                            // includes, instead of creating a new revision.
                            container.put("new_edits", false);
                            ArrayNode docArray = JsonNodeFactory.instance.arrayNode();
                            docArray.add(kickBackDocNode);
                            container.set("docs", docArray);
                            //insert the bulk json into the device database
                            String bulkUrl = PrireRoApi.getEventLocalDatabaseUrl(event) + "/_bulk_docs";
                            try {
                                byte[] kickBackBytes = mapper.writeValueAsBytes(container);
                                ByteArrayInputStream bais = new ByteArrayInputStream(kickBackBytes);
                                int responseCode = getDeviceDatabase().getRequestLocal(UrlBuilder.fromUrl(new URL(bulkUrl)), "POST", bais, null).getResponseCode();
                                // Any 2xx or 3xx code counts as stored; every other code becomes
                                // error 1182, which the catch below records like any other insert
                                // failure.
                                if (responseCode >= 200 && responseCode < 400) {
                                    //http response ok
                                } else {
                                    throw new BackEndTask.BackEndException(1182, "instantiation.activation_assistance");
                                }
                            } catch (Exception e2) {
                                PrireRoLog.e(TAG, "Cannot insert kickback", e2);
                                failure.compareAndSet(null, e2);
                                return;
                            }

                            long endTime = System.currentTimeMillis();
                            PrireRoLog.i(TAG, "Kickback " + kickback + " took " + (endTime - startTime) + " ms to load");
                            // Set only after a successful insert, so handleKickback runs for
                            // freshly downloaded documents and not for local hits.
                            kickbackLoaded = true;
                            //custom code to handle some kickbacks
                            handleKickback(kickback);
                        }
                        //store event doc also to the event object
                        if (event.getEventId().equals(kickback)) {
                            // Runs for local hits and fresh downloads alike, on a pool thread, so
                            // the event's document and parent are set while other runnables are
                            // working on the same event.
                            EventDocument eventDocument = ObjectMapperFactory.getObjectMapper().convertValue(kickBackDocNode, EventDocument.class);
                            event.setEventDoc(eventDocument);

                            event.setParentEvent(eventDocument.getParentEvent());
                            MeDoc.getAndSaveAsync();
                        }
                        // Reached only on a pass that set kickbackLoaded, because failures
                        // continue or return earlier, so the loop ends here.
                        kickBackAttempt++;
                    }
                }
            });
        }
        try {
            executorLoadKickBack.shutdown();
            // Waits at most one minute; on timeout the failure check still runs, and the finally
            // block then interrupts any runnables still working.
            executorLoadKickBack.awaitTermination(1, TimeUnit.MINUTES);
            if (failure.get() != null) {
                throw failure.get();
            }

        } catch (InterruptedException e) {
            // An interrupt while waiting is only logged, so the task then ends without an error
            // even if some kickbacks are missing.
            PrireRoLog.w(TAG, "Unable to load kickbacks", e);
        } finally {
            executorLoadKickBack.shutdownNow();
        }
    }

    private PrireRoDatabase getDeviceDatabase() {
        return event.getDeviceDatabase();
    }

    /**
     * Only the settings kickback has extra handling: it is read back from the device database as a
     * SettingsDocument, and a failed read leaves the event's settings document null.
     */
    private void handleKickback(String kickbackId) {
        if (kickbackId.equals("settings")) {
            PrireRoDatabase db = getDeviceDatabase();
            SettingsDocument settingsDocument = null;
            try {
                settingsDocument = db.get(SettingsDocument.class, "settings");
            } catch (IOException e) {
                PrireRoLog.e(TAG, "handleKickback: " + e.toString());
            }
            event.setSettingsDocument(settingsDocument);
        }
    }

    /**
     * Accepts 2xx and 3xx codes; other codes are logged and mapped to error codes: 500 to 1192,
     * 502 to 1191, 504 to 1193, and anything else, such as 404, to 1190.
     */
    private void validate(Response response, String kickback) throws BackEndTask.BackEndException {
        int statusCode = response.code();
        if (statusCode < 400 && statusCode >= 200) {
            return;
        }
        PrireRoLog.e(TAG, "Loading of kickback failed: " + kickback + ", Status code: " + statusCode + "; " + response.message());
        switch (statusCode) {
            case 502:
                throw new BackEndTask.BackEndException(1191, "instantiation.activation_assistance");
            case 500:
                throw new BackEndTask.BackEndException(1192, "instantiation.activation_assistance");
            case 504:
                throw new BackEndTask.BackEndException(1193, "instantiation.activation_assistance");
            default:
                throw new BackEndTask.BackEndException(1190, "instantiation.activation_assistance");
        }
    }
}
