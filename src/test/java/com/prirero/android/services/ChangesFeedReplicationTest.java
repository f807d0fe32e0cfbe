/*
 * Checks the whole way from a new document on the event's node to the app. The test activates the
 * sample event and writes a document straight into the node database. It registers a local
 * receiver for that document's id, starts ChangesFeed, and runs a one-off pull of just that id
 * into the device store. It then waits up to 30 seconds for the broadcast, and checks that the
 * pull had no error and that the broadcast's changed_doc extra carries the document's title.
 */
package com.prirero.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.couchbase.lite.replicator.Replication;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ReplSettings;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.ReplicationData;
import com.prirero.android.tasks.ActivationByCodeTest;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A document written on the event's node and pulled into the device store reaches the app through ChangesFeed,
 * as a broadcast under its doc id carrying the new properties.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangesFeedReplicationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pulledDocumentIsBroadcastByChangesFeed() throws Exception {
        PrireRoApplication app = (PrireRoApplication) RuntimeEnvironment.getApplication();
        // The directory service override must be in place before activation, which looks the code
        // up there.
        DirectoryService.setCustomDsUrl(StandInServer.dsUrl());
        PrireRoEvent event = ActivationByCodeTest.activate("DEMO2026");
        app.setActiveEvent(event);
        // A new document on the event's node.
        String id = "news-" + System.nanoTime();
        Map<String, Object> news = new HashMap<>();
        news.put("_id", id);
        news.put("fp_type", "feed");
        news.put("fp_owner", "global");
        news.put("title", "Doors open at 9");
        // Written straight to the node, not through the app, so only replication can bring it to
        // the device.
        new PrireRoServer(new URL(event.getNodeUrl())).openDatabase("dbnode-ev-demoevent").create(news);

        final AtomicReference<Intent> received = new AtomicReference<>();
        AppReloadFilter filter = new AppReloadFilter();
        // ChangesFeed broadcasts under the document's id, so the filter's action is the id itself.
        filter.addAction(id);
        // The receiver is registered and the feed started before the pull begins, so a change
        // pulled quickly is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.set(intent);
            }
        }, filter);
        ChangesFeed.getInstance().startChangesFeed();

        ReplSettings settings = ObjectMapperFactory.getObjectMapper().convertValue(
                Collections.singletonMap("repeat_interval", 30), ReplSettings.class);
        // An on-demand pull limited to the one new document id.
        ReplicationData data = ReplicationData.forDocIds(settings, ReplStreamType.ON_DEMAND,
                Collections.singleton(id), event);
        Replication pull = app.getCouchbaseManager().getReplicator(
                ObjectMapperFactory.getObjectMapper().convertValue(data, Map.class));
        // Raw cast: the auth headers' declared map type differs from the Map<String, Object> that
        // setHeaders takes.
        pull.setHeaders((Map<String, Object>) (Map) event.getServerAuthHeaders());
        pull.start();

        long deadline = System.currentTimeMillis() + 30000;
        // LocalBroadcastManager hands broadcasts to receivers through the main looper, so the loop
        // idles it while the pull runs on its own threads.
        while (received.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Stopped before the assertions, so the feed is not left running if one of them fails.
        ChangesFeed.getInstance().stopChangesFeed();

        assertNull(pull.getLastError());
        // If no broadcast came within the deadline, received is still null and this line fails the
        // test.
        Map<String, Object> doc = (Map<String, Object>) received.get().getSerializableExtra("changed_doc");
        assertEquals("Doors open at 9", doc.get("title"));
    }
}
