package com.prirero.android.utils;

import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.models.AppScripts;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The person's vault: the node keeps it in the person's doc sealed with the activation's private
 * key; after activation the app opens it, and scripts and templates see its values.
 */
@RunWith(RobolectricTestRunner.class)
public class FpVaultTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void vaultValuesReachScriptsAndTemplatesAfterActivation() throws Throwable {
        SampleEvent.startActivated();

        assertEquals("A-17 seat 42", AsExecutor.getInstance().runScriptSynchronously(
                AppScripts.INSTANCE.getJsSourceCode("locks/vault"), null, "locks/vault", 10).toString());
    }
}
