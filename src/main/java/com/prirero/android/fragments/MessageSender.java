package com.prirero.android.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.views.MessagingView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** See {@link MessageSenderDefaults} */
@TargetApi(Build.VERSION_CODES.N)
public interface MessageSender {
    /**
     * Methods are implemented through the static helpers in MessageSenderDefaults, which take the
     * sender as their first argument.
     */
    void sendMessage();

    /**
     * Performs the send off the main thread and returns the stored or script-returned message;
     * failures come as IOException.
     */
    @WorkerThread
    Map<String, Object> dispatchMessage(Map<String, Object> message) throws IOException;

    List<String> getTenantList();

    List<String> getRecipientNames();

    @NonNull
    String getSender();

    void addLegacyData(Map<String, Object> message);

    MessagingView getNavView();

    String getConversationId();

    String getPreviousMessageId();

    Map<String, String> getParticipants();

    PrireRoEvent getActiveEvent();

    String getActivePersonId();

    /**
     * Called on the main thread before dispatch starts, with the message built for sending.
     */
    @UiThread
    void onMessageDispatching(Map<String, Object> message);

    @UiThread
    void onMessageDispatched(Map<String, Object> message);

    @NonNull
    Map<String, Object> getMessageData(String conversationId, String textToSend);

    MessageNavDoc getNavDoc();
}
