package com.prirero.android.api;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * A data source's view query on the device store: documents and a design document written through
 * PrireRoDatabase, then the view read back through the local REST path (cblite: URLs).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStoreViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once, before any test of this class, so the server is up for the whole class.
        StandInServer.start();
    }

    /**
     * The "_id" entry fixes each document's id (s1, s2, s3), and "day" and "title" are the two
     * fields the view's map function reads.
     */
    private static Map<String, Object> doc(String id, String day, String title) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("_id", id);
        doc.put("day", day);
        doc.put("title", title);
        return doc;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void viewQueryReturnsTheRowsOfItsKey() throws Exception {
        PrireRoApplication app = (PrireRoApplication) RuntimeEnvironment.getApplication();
        // The System.nanoTime() suffix gives each run a database name no earlier run used, so rows
        // written by another run can't turn up in the view.
        PrireRoDatabase db = app.getDeviceServer().openDatabase("dbdev-ev-view" + System.nanoTime(), true);
        Map<String, Object> design = new HashMap<>();
        design.put("_id", "_design/agenda");
        // The map function emits (day, title) only for documents that have a day, so the design
        // document itself adds no row.
        design.put("views", Collections.singletonMap("by_day",
                Collections.singletonMap("map", "function(doc) { if (doc.day) emit(doc.day, doc.title); }")));
        db.create(design);
        db.create(doc("s1", "mon", "Opening"));
        db.create(doc("s2", "tue", "Workshop"));
        // The map that create returns is the one changed and passed to update, so the update is
        // built on what the store returned for s3.
        Map<String, Object> s3 = db.create(doc("s3", "mon", "Keynote draft"));
        s3.put("title", "Keynote");
        db.update(s3);

        // The key is sent JSON-encoded, with quotes, so that it matches the string keys the map
        // function emits.
        Map<String, Object> result = (Map<String, Object>) db.getObject(db.getUrlBuilder().pathSegment("_design")
                .pathSegment("agenda").pathSegment("_view").pathSegment("by_day").queryParam("key", "\"mon\""), "GET", null, null);

        List<Object> titles = new ArrayList<>();
        for (Object row : (List<Object>) result.get("rows")) {
            titles.add(((Map<String, Object>) row).get("value"));
        }
        // s1 and s3 emit "mon" and s2 emits "tue", so two rows come back; s3's value is its
        // updated title, and rows with equal keys come back in document-id order (s1 before s3).
        assertEquals(Arrays.asList("Opening", "Keynote"), titles);
    }
}
