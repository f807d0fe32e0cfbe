/*
 * Handles push notifications that have no "json_content" field, working from plain string fields
 * of the bundle. It first flushes the personal replication stream. It then broadcasts each entry
 * of "events" as a rendered function target, and parses the "payload" JSON map to find the
 * matching event by "eid" and "pid". When that event exists, it can flush all replications and,
 * for a "urls" payload, start a NotificationFetcher whose results are each merged over the
 * "notification" JSON and shown. Any failure in the payload stage is logged and ends handling.
 */
package com.prirero.android.services.gcm.strategies;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.notification.NotificationParams;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class LegacyNotificationStrategy extends NotificationStrategy {

    protected final ServiceManager serviceManager = ServiceManager.getInstance();
    protected final Bundle notificationBundle;
    private NotificationHelper notificationHelper = NotificationHelper.getInstance();

    public LegacyNotificationStrategy(Bundle notificationBundle, Context ctx) {
        super(ctx);
        this.notificationBundle = notificationBundle;
    }

    @Override
    public void handlePushNotification() {
        // Flush personal repl stream first
        ServiceManager serviceManager = ServiceManager.getInstance();
        // Skipped while the service manager reports sleeping, so a push arriving then does not
        // trigger the personal flush.
        if (!serviceManager.isSleeping()) {
            serviceManager.flushReplication(ReplStreamType.PERSONAL);
        }

        final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

        // Step 1 : Run any events
        String eventString = notificationBundle.getString("events");
        List<String> eventArray = new ArrayList<>();
        if (eventString != null) {
            try {
                // The field is first read as a JSON array, e.g. ["a","b"] gives two events; text
                // that does not parse as a list is kept whole as a single event by the catch
                // below.
                eventArray.addAll(mapper.readValue(eventString, List.class));
            } catch (Exception e1) {
                if (eventString != null) {
                    eventArray.add(eventString);
                }
            }
        }

        // Events are broadcast in array order and before the payload is parsed, so they run even
        // when the payload is missing or malformed.
        for (String e : eventArray) {
            runEvent(e, ctx);
        }

        // SETUP FOR PN HANDLING

        final String notificationString = notificationBundle.getString("notification");

        try {
            String payloadString = notificationBundle.getString("payload");
            // A null or unparsable payload throws here and is logged by the outer catch, so no
            // notification follows.
            Map<String, Object> payload = mapper.readValue(payloadString, Map.class);

            // parseBoolean gives true only for the text "true" in any letter case; a missing value
            // gives false.
            boolean flush = Boolean.parseBoolean((String) payload.get("flushrepl"));
            String type = (String) payload.get("type");
            String eid = (String) payload.get("eid");
            String pid = (String) payload.get("pid");

            // Loads MeDoc synchronously; if no event matches eid and pid, the rest of the payload
            // is ignored, including the flush request.
            PrireRoEvent targetEvent = MeDoc.getMeDocSync().getEvent(eid, pid);

            if (targetEvent != null) {

                // Step 3: Flush the replication task if they asked for it.
                if (flush) {
                    this.serviceManager.flushReplications();
                }

                // Step 4: Execute items of the "urls" array
                if (type != null && type.equalsIgnoreCase("urls")) {
                    String id = (String) payload.get("pnid");

                    new NotificationFetcher(targetEvent) {
                        @Override
                        protected void onSuccess(List<Map<String, Object>> results) {
                            for (Map<String, Object> map : results) {
                                try {
                                    // Without a notification field nothing is shown, though the
                                    // fetch still runs.
                                    if (notificationString != null) {
                                        try {
                                            // The notification JSON is parsed again for each
                                            // result, so values merged from one result never carry
                                            // into the next.
                                            Map<String, Object> info = mapper.readValue(notificationString, Map.class);

                                            // The translated default title is set only when the
                                            // pushed JSON has none, and before merging, so a title
                                            // in the fetched result still wins.
                                            if (info.get("title") == null) {
                                                info.put("title", TrHelper.getInstance().find("notifications.new_message.title"));
                                            }

                                            // Fetched values override same-named pushed keys; e.g.
                                            // pushed {"title":"A","body":"B"} with result
                                            // {"body":"C"} gives title A and body C.
                                            info.putAll(map);
                                            Notification notification = notificationHelper.createNotification(new NotificationParams(info));
                                            notificationHelper.displayNotification(notification);
                                        } catch (Exception e) {
                                            PrireRoLog.e(TAG, "Unable to create notification", e);
                                        }
                                    }
                                } catch (Exception e) {
                                    PrireRoLog.w(TAG, "Unable to execute urls from notification", e);
                                }
                            }
                        }
                    }.execute(id);
                }

            }
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to read payload data! ::: " + notificationBundle.getSerializable("payload"), e);
        }

    }


    /**
     * Execute a pn event
     *
     * @param event event code
     * @param ctx   context to use
     */
    protected void runEvent(String event, Context ctx) {
        RenderValues rm = new RenderValues();
        try {
            Intent intent = new Intent("com.prirero.android.EXECUTE_PRIRERO_FUNCTION");
            // The rendered event travels as the "target" extra of a local broadcast, so only
            // receivers registered with this app's LocalBroadcastManager get it; a rendering
            // failure is logged and that event skipped.
            intent.putExtra("target", MustacheHelper.execute(event, rm));
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to execute target!", e);
        }
    }

    /**
     * Helper class for fetching notification details from server.
     */
    public static abstract class NotificationFetcher extends AsyncTask<String, Void, List<Map<String, Object>>> {

        private final PrireRoEvent targetEvent;

        public NotificationFetcher(PrireRoEvent targetEvent) {
            this.targetEvent = targetEvent;
        }

        @Override
        protected List<Map<String, Object>> doInBackground(String... ids) throws Exception {

            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            List<Map<String, Object>> results = new ArrayList<>();

            // Ids are fetched one after another; one that fails to load or parse is logged and
            // left out, so the list can be shorter than the ids or empty.
            for (String id : ids) {
                try {
                    RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(PrireRoApi.getNotificationUrl(targetEvent, id), targetEvent, null, false);
                    Response response = remoteUrlLoader.get();
                    // The body stream is parsed straight into a JSON object map; a body that is
                    // not an object fails here and that id is skipped.
                    InputStream responseStream = response.body().byteStream();
                    Map<String, Object> result = mapper.readValue(responseStream, Map.class);
                    results.add(result);

                } catch (Exception e) {
                    PrireRoLog.e(TAG, "Failed to get response for PN id: " + id, e);
                }
            }

            return results;
        }

        /**
         * This is where you would handle notifications in normal execution flow.
         *
         * @param results response data for given notification.
         */
        @Override
        protected abstract void onSuccess(List<Map<String, Object>> results);
    }
}
