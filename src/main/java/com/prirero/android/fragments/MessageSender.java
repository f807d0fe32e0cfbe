/*
 * Declares what a messaging screen must supply to send a message: its view, the conversation and
 * previous-message ids, the participants, the nav document, and two main-thread callbacks around
 * dispatch. Every default method forwards to the matching static in MessageSenderDefaults and
 * passes this. An implementer can therefore override any single step, and the other defaults will
 * still call the overridden version through the interface.
 */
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
    default void sendMessage() { MessageSenderDefaults.sendMessage(this); }

    @WorkerThread
    default Map<String, Object> dispatchMessage(Map<String, Object> message) throws IOException { return MessageSenderDefaults.dispatchMessage(this, message); }

    default List<String> getTenantList() { return MessageSenderDefaults.getTenantList(this); }

    default List<String> getRecipientNames() { return MessageSenderDefaults.getRecipientNames(this); }

    @NonNull
    default String getSender() { return MessageSenderDefaults.getSender(this); }

    default void addLegacyData(Map<String, Object> message) { MessageSenderDefaults.addLegacyData(this, message); }

    MessagingView getNavView();

    String getConversationId();

    String getPreviousMessageId();

    /**
     * The defaults compare the keys with the active person id and use the values as sender and
     * recipient names.
     */
    Map<String, String> getParticipants();

    default PrireRoEvent getActiveEvent() { return MessageSenderDefaults.getActiveEvent(this); }

    default String getActivePersonId() { return MessageSenderDefaults.getActivePersonId(this); }

    /**
     * Called on the main thread with the built message, before dispatch starts.
     */
    @UiThread
    void onMessageDispatching(Map<String, Object> message);

    @UiThread
    void onMessageDispatched(Map<String, Object> message);

    @NonNull
    default Map<String, Object> getMessageData(String conversationId, String textToSend) { return MessageSenderDefaults.getMessageData(this, conversationId, textToSend); }

    MessageNavDoc getNavDoc();
}
