/*
 * Implements the default steps of MessageSender, with sendMessage driving them. The built message
 * goes to onMessageDispatching and is then dispatched, either through the nav document's
 * send-button script or by writing it with extra fields to the active event's database. The result
 * then goes to onMessageDispatched. The helpers call each other through the interface, so any step
 * the sender overrides takes effect inside these defaults.
 */
package com.prirero.android.fragments;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public abstract class MessageSenderDefaults {

    public static void sendMessage(MessageSender messageSender) {
        String conversationId = messageSender.getConversationId();
        // The conversation id and the input text are read on the calling thread, before the chain
        // starts.
        final String textToSend = messageSender.getNavView().getUserInputForSending();

        // Blank input such as three spaces trims to empty, and the filter turns the Single into an
        // empty Maybe, so no callback runs and nothing is sent. Building runs on the computation
        // scheduler, the dispatching callback on the main thread, dispatch on the io scheduler,
        // and the result or any error goes to the main thread.
        Single.just(Strings.nullToEmpty(textToSend).trim())
                .subscribeOn(Schedulers.computation())
                .filter(t -> !t.isEmpty())
                .map(t -> messageSender.getMessageData(conversationId, t))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(messageSender::onMessageDispatching)
                .observeOn(Schedulers.io())
                .map(messageSender::dispatchMessage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        messageSender::onMessageDispatched,
                        e -> messageSender.getNavView().notifyMessageSendError(e));
    }

    public static PrireRoEvent getActiveEvent(MessageSender messageSender) {
        // Ignores its argument and returns the application's active event.
        return PrireRoApplication.getInstance().getActiveEvent();
    }

    public static String getActivePersonId(MessageSender messageSender) {
        // Goes through the sender's getActiveEvent, so overriding that also changes the person id.
        return messageSender.getActiveEvent().getActivatedPerson().getId();
    }

    @NonNull
    public static Map getMessageData(MessageSender messageSender, String conversationId, String textToSend) {
        Map<String, Object> message = new HashMap<>();
        message.put("conversation_id", conversationId);
        message.put("body", textToSend);
        message.put("participants", messageSender.getParticipants());
        // A new document id is generated on every call, so each send creates a distinct document.
        message.put("_id", PrireRoDatabase.generateDocumentId());
        message.put("previous_message_id", messageSender.getPreviousMessageId());
        return message;
    }

    @WorkerThread
    public static Map dispatchMessage(MessageSender messageSender, Map message) throws IOException {
        // When the nav doc defines a send-button script, the script alone handles the message: it
        // runs synchronously with the map bound as "message", and its result is copied into a new
        // HashMap that becomes the dispatched message.
        AppScriptInfo jsInfo = messageSender.getNavDoc().getActions().getSendButton();

        if (jsInfo != null) {
            try {
                Object resp = AsExecutor.getInstance()
                        .runScriptSynchronously(jsInfo, "message", message);

                return new HashMap<>(CouchTyper.toMap(resp));
            } catch (Throwable e) {
                // Any failure, including errors from the script itself, surfaces as an
                // IOException, which sendMessage routes to notifyMessageSendError.
                throw new IOException("Unable to send message: js is failed.", e);
            }
        }

        // With no script, the map gets the legacy fields and is stored, upstream replication is
        // flushed, and the same mutated map is returned.
        messageSender.addLegacyData(message);

        PrireRoDatabase db = messageSender.getActiveEvent().getEventDatabase();
        db.create(message);

        ServiceManager.getInstance().flushReplication(ReplStreamType.UPSTREAM);

        return message;
    }

    @NonNull
    public static String getSender(MessageSender messageSender) {
        final String sender = messageSender.getParticipants().get(messageSender.getActivePersonId());
        // Returns an empty string when the active person is not among the participants.
        return Strings.nullToEmpty(sender);
    }

    public static void addLegacyData(MessageSender messageSender, Map message) {
        message.put("fp_owner", messageSender.getActivePersonId());
        // Seconds since the epoch, truncated from milliseconds.
        message.put("timestamp", System.currentTimeMillis() / 1000L);
        message.put("fp_tenants", messageSender.getTenantList());
        message.put("recipients", messageSender.getRecipientNames());
        message.put("sender", messageSender.getSender());
        message.put("type", "conversationmessage");
        message.put("fp_type", "mail");
        message.put("fp_repl", "unsafe");
    }

    /**
     * Example: participants {p1: A, p2: B} with active person p1 give [B].
     */
    public static List getRecipientNames(MessageSender messageSender) {
        String activePid = messageSender.getActivePersonId();
        Set<Map.Entry<String, String>> paxPidsAndNames = messageSender.getParticipants().entrySet();

        return StreamSupport.stream(paxPidsAndNames)
                .filter(p -> !activePid.equals(p.getKey()))
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());
    }

    public static List getTenantList(MessageSender messageSender) {
        // Includes every participant, the active person too; the order follows the participant
        // map's key order.
        Set<String> tenantIds = messageSender.getParticipants().keySet();
        return ImmutableList.copyOf(tenantIds);
    }
}
