/*
 * Keeps per-document JS change listeners registered with the local broadcast manager. Two maps are
 * kept in step: one maps a document id to its JsReloadReceiver, and the other maps a listener id
 * to its document id, so a listener can be removed by id alone. A receiver is created and
 * registered with an AppReloadFilter for its document when the first listener arrives, and
 * unregistered when the last one leaves. The public mutators are synchronized, so both maps change
 * together.
 */
package com.prirero.android.appscripts.core.changetracker;

import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsListenerFunction;
import com.prirero.android.appscripts.core.JsEngine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsChangeTracker {

    private static JsChangeTracker instance;
    final Map<String, JsReloadReceiver> registeredReceivers = new HashMap<>();
    final Map<String, String> listenerIdsToDocIds = new HashMap<>();
    private LocalBroadcastManager broadcastManager;

    private JsChangeTracker() {

    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static JsChangeTracker getInstance() {
        if (instance == null) {
            instance = new JsChangeTracker();
        }
        return instance;
    }

    @NonNull
    private JsEngine getJsEngine() {
        return JsEngine.getInstance();
    }

    /**
     * Verify throws VerifyException for null arguments. The engine wraps the JS function into an
     * AsListenerFunction bound to the document, and its id is what callers later pass to
     * removeJsListener.
     */
    public synchronized String addJsListener(String docIdToListen, AsFunction jsListenerFunction) {
        Verify.verifyNotNull(docIdToListen, "Not null docId is required");
        Verify.verifyNotNull(jsListenerFunction, "Listener function is required");

        JsReloadReceiver jsReloadReceiver = getReloadReceiverForAdding(docIdToListen);

        AsListenerFunction docChangeListener = getJsEngine().toChangesListener(jsListenerFunction, docIdToListen);

        jsReloadReceiver.addJsListener(docChangeListener);

        String listenerId = docChangeListener.getId();
        listenerIdsToDocIds.put(listenerId, docIdToListen);
        return listenerId;
    }

    /**
     * The id mapping is removed first, so an unknown id fails verification before any receiver is
     * touched.
     */
    public synchronized void removeJsListener(String listenerId) {
        Verify.verifyNotNull(listenerId, "Non null listenerId is required");
        String listenedDocId = listenerIdsToDocIds.remove(listenerId);
        Verify.verifyNotNull(listenedDocId, "Listener " + listenerId + " is not registered");
        JsReloadReceiver jsReloadReceiver = getReloadReceiverForRemoving(listenedDocId);
        jsReloadReceiver.removeJsListener(listenerId);
    }

    private JsReloadReceiver getReloadReceiverForAdding(String docIdToListen) {
        JsReloadReceiver jsReloadReceiver = registeredReceivers.get(docIdToListen);
        if (jsReloadReceiver == null) {
            jsReloadReceiver = new JsReloadReceiver();
            registeredReceivers.put(docIdToListen, jsReloadReceiver);
            getBroadcastManager().registerReceiver(jsReloadReceiver, new AppReloadFilter(docIdToListen));
        }
        return jsReloadReceiver;
    }

    /**
     * This runs before the listener leaves the receiver. When one listener remains, it is the one
     * being removed, so the receiver is dropped from the map and unregistered now.
     */
    private JsReloadReceiver getReloadReceiverForRemoving(String docIdToListen) {
        JsReloadReceiver jsReloadReceiver = registeredReceivers.get(docIdToListen);
        if (jsReloadReceiver.hasSingleListener()) {
            registeredReceivers.remove(docIdToListen);
            getBroadcastManager().unregisterReceiver(jsReloadReceiver);
        }
        return jsReloadReceiver;
    }

    /**
     * Drops the document's receiver together with every listener id mapped to it. The id map is
     * scanned in full because it is keyed by listener id, not document id.
     */
    public synchronized void removeAllDocJsListeners(String listenedDocId) {
        Verify.verifyNotNull(listenedDocId, "Not null docId is required");
        JsReloadReceiver jsReloadReceiver = registeredReceivers.remove(listenedDocId);
        getBroadcastManager().unregisterReceiver(jsReloadReceiver);
        Iterator<Map.Entry<String, String>> iterator = listenerIdsToDocIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> listerIdToDocId = iterator.next();
            if (listenedDocId.equals(listerIdToDocId.getValue())) {
                iterator.remove();
            }
        }
    }

    /**
     * Unregisters every receiver and clears both maps, leaving the tracker empty for later
     * registrations.
     */
    public synchronized void removeAllListenersOnUnload() {
        for (JsReloadReceiver receiver : registeredReceivers.values()) {
            getBroadcastManager().unregisterReceiver(receiver);
        }
        registeredReceivers.clear();
        listenerIdsToDocIds.clear();
    }

    /**
     * The manager is fetched from the application instance on first use and kept after that.
     */
    public LocalBroadcastManager getBroadcastManager() {
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(PrireRoApplication.getInstance());
        }
        return broadcastManager;
    }
}
