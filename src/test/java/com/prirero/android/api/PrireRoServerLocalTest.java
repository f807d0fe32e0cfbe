/*
 * Builds a PrireRoServer for an event that has an auth key, once for each loopback address form
 * (IPv4, localhost, IPv6) and once for a remote host. It checks that isLocal agrees with whether
 * getHeaders carries the event's X-Auth-Key.
 */
package com.prirero.android.api;

import com.prirero.android.models.PrireRoEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The device's own store is local and gets no auth headers; an event's node gets the event's.
 */
@RunWith(RobolectricTestRunner.class)
public class PrireRoServerLocalTest {

    @Test
    public void onlyRemoteServersCarryTheEventsAuthHeaders() throws Exception {
        PrireRoEvent event = new PrireRoEvent();
        event.setEventId("ev1");
        event.setPersonId("pax1");
        event.setServerAuthKey("key1");

        // Each loopback form is also passed as the assertion message, so a failure names the URL
        // that broke.
        for (String local : new String[]{"http://127.0.0.1:5984", "http://localhost:5984", "http://[::1]:5984"}) {
            PrireRoServer server = new PrireRoServer(new URL(local), event);
            assertTrue(local, server.isLocal());
            assertNull(local, server.getHeaders().get("X-Auth-Key"));
        }

        PrireRoServer node = new PrireRoServer(new URL("https://node.example.org"), event);
        assertFalse(node.isLocal());
        // "key1" is the value given to setServerAuthKey above.
        assertEquals("key1", node.getHeaders().get("X-Auth-Key"));
    }
}
