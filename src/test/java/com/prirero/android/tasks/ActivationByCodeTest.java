/*
 * activate chains FindNodeTask into ActivateByCodeTask and folds their callbacks into one outcome
 * held in an AtomicReference. It polls the main looper until a callback sets that outcome or the
 * deadline passes. Before each test the server is started and DirectoryService is pointed at it.
 * The tests check a successful activation's ids, node port and device database name, a kickback
 * load that fails, and a wrong code's error key and UI error code.
 */
package com.prirero.android.tasks;

import com.prirero.android.api.DirectoryService;
import com.prirero.android.dto.BlockersInfo;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.models.ActivationPlus;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Activation by code as the sync screen chains it: the DS finds the node for the code's event, the
 * node activates the code, and the event gets its device database. Runs against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationByCodeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void pointAtStandIn() throws Exception {
        // Set before every test, so each activation asks this server's DS.
        DirectoryService.setCustomDsUrl(StandInServer.dsUrl());
    }

    /** Runs the two tasks; returns the activated event, or throws the error that stopped them. */
    public static PrireRoEvent activate(String code) throws Exception {
        // Holds what a callback reports: a PrireRoEvent on success, a Throwable otherwise; it
        // stays null until one arrives.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        final ActivateByCodeTask activation = new ActivateByCodeTask() {
            @Override
            protected void onBlockersReceived(BlockersInfo blockersInfo) {
                // The sample codes should need no blockers, so receiving any is recorded as an
                // error that ends the wait.
                outcome.set(new AssertionError("unexpected blockers"));
            }

            @Override
            protected void onSuccess(PrireRoEvent event) {
                outcome.set(event);
            }

            @Override
            protected void onServiceError(BackEndException e) {
                outcome.set(e);
            }

            @Override
            protected void onWorkflowError(Throwable t) {
                outcome.set(t);
            }
        };
        new FindNodeTask() {
            @Override
            protected void onSuccess(NodeInfo nodeInfo) {
                // The node info gets an ActivationPlus before it is handed on; the activation task
                // starts from the find task's success callback, so the two run one after the
                // other.
                nodeInfo.setActivationPlus(new ActivationPlus("", ""));
                activation.execute(nodeInfo);
            }

            @Override
            protected void onServiceError(BackEndException e) {
                outcome.set(e);
            }

            @Override
            protected void onWorkflowError(Throwable t) {
                outcome.set(t);
            }
        }.execute(code, "false");
        // Polls for up to 60 seconds, idling the main looper each round so callbacks delivered on
        // the main thread can run.
        long deadline = System.currentTimeMillis() + 60000;
        while (outcome.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Any Throwable, the blockers AssertionError included, is rethrown wrapped in an
        // Exception, so tests read the task's error from getCause.
        if (outcome.get() instanceof Throwable) {
            throw new Exception((Throwable) outcome.get());
        }
        // A null outcome here means the deadline passed with no callback.
        assertNotNull("activation did not finish", outcome.get());
        return (PrireRoEvent) outcome.get();
    }

    @Test
    public void sampleCodeActivatesTheEventWithItsDeviceDatabase() throws Exception {
        PrireRoEvent event = activate("DEMO2026");

        assertEquals("demoevent", event.getEventId());
        assertEquals("p0001", event.getPersonId());
        // The node URL must end with the port the test server was given through the standin.port
        // system property.
        assertTrue(event.getNodeUrl().endsWith(":" + System.getProperty("standin.port")));
        assertEquals("dbdev-ev-demoevent", event.getOrOpenDeviceDatabase().getDatabaseName());
    }

    @Test
    public void aKickbackTheNodeDoesNotHaveFailsTheKickbackLoad() throws Exception {
        PrireRoEvent event = activate("DEMO2026");
        event.getOrOpenDeviceDatabase();
        final AtomicReference<Object> outcome = new AtomicReference<>();
        LoadKickbackTask kickbacks = new LoadKickbackTask() {
            {
                // The instance initializer adds a kickback mix-in named nokickback, one the node
                // doesn't have, before execute runs.
                kickBacksMixIns.add("nokickback");
            }

            @Override
            protected void onSuccess() {
                outcome.set("loaded");
            }

            @Override
            protected void onError(Throwable t) {
                outcome.set(t);
            }
        };
        kickbacks.setEvent(event);
        kickbacks.execute();
        long deadline = System.currentTimeMillis() + 60000;
        while (outcome.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        // The outcome's string is the assertion message, so a wrong result shows what actually
        // came back.
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof BackEndTask.BackEndException);
    }

    @Test
    public void wrongCodeOfAKnownEventGetsTheInvalidCodeError() throws Exception {
        try {
            activate("DEM0000");
            // This throw sits inside the try, but an AssertionError is not an Exception, so the
            // catch below doesn't swallow it.
            throw new AssertionError("a wrong code was activated");
        } catch (Exception e) {
            // The cast expects activate to have wrapped a BackEndException; any other cause fails
            // the test with a ClassCastException.
            BackEndTask.BackEndException error = (BackEndTask.BackEndException) e.getCause();
            assertEquals("instantiation.invalid_activation_code", error.getErrorMessageKey());
            assertEquals(com.prirero.android.prirero.android.metadata.UiErrorsCodes.Node.ActivationInvalidActCode, error.getUiErrorCode());
        }
    }
}
