/*
 * Declares how to send a mail message encrypted with a given public key and report delivery
 * success or an IOException-based error to a listener.
 */
package com.prirero.android.lock.app.managers;

import android.support.annotation.NonNull;

import com.prirero.android.lock.app.data.MailMessage;

import java.io.IOException;

public interface MailRequest {

    void sendEncrypt(@NonNull String mailAddress, @NonNull MailMessage mailMessage, @NonNull String publicKeyString, @NonNull MailListener mailListener);

    interface MailListener {
        void onDeliveredSuccess();

        void onDeliveredError(IOException ex);
    }
}
