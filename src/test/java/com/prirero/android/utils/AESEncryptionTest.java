package com.prirero.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.GeneralSecurityException;

/** The person's fingerprint vault: encrypted with the event's private key, decrypted by RenderValues. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AESEncryptionTest {

    @Test
    public void vaultDecryptsWithTheEventKeyOnly() throws Exception {
        String vault = "{\"badge\":\"A-17\",\"seat\":42}";
        String encrypted = new AESEncryption("event-private-key").encrypt(vault);

        assertFalse(encrypted.endsWith("="));
        assertEquals(vault, new AESEncryption("event-private-key").decrypt(encrypted));
        try {
            new AESEncryption("another-key").decrypt(encrypted);
            fail("a wrong key must not decrypt the vault");
        } catch (GeneralSecurityException expected) {
            // CCM's tag does not match
        }
    }
}
