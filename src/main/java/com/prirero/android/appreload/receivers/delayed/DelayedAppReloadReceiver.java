/*
 * Rate-limits reload callbacks. A reload that arrives inside the delay window after the last
 * update has its document or notification data buffered, and a delayed delivery is scheduled.
 * onDelayFinished then passes everything buffered in one batch, clears the buffers and stamps the
 * update time again, so the next window starts from that delivery.
 */
package com.prirero.android.appreload.receivers.delayed;

import android.content.Intent;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class DelayedAppReloadReceiver extends DelayedBaseAppReloadReceiver implements UpdateDelayIssuer {

    /**
     * Changed documents buffered during the delay, in arrival order; onDelayFinished empties it.
     */
    LinkedList<HashMap<String, Object>> receivedDelayedChanges = new LinkedList<>();

    /**
     * Notification data buffered during the delay, keyed by notification name; the linked multimap
     * keeps repeated names and their insertion order.
     */
    Multimap<String, HashMap<String, Object>> receivedDelayedNoticesData = LinkedListMultimap.create();

    @Override
    public void handleReloadIntent(Intent reloadIntent) {
        boolean isDocumentChanged = isDocumentChanged(reloadIntent);
        boolean isInAppNotificationFired = isInAppNotificationFired(reloadIntent);

        // Outside the delay window the intent is handled at once, and each kind is wrapped in a
        // one-element collection so the same callbacks serve batched delivery.
        if (!shouldDelayUpdate()) {
            if (isDocumentChanged) {
                onDocumentChanged(Collections.singletonList(getChangedDocument(reloadIntent)));

            } else if (isInAppNotificationFired) {
                onNotificationData(
                        ImmutableMultimap.of(
                                getInAppNotificationName(reloadIntent),
                                getInAppNotificationData(reloadIntent))
                );

            } else {
                onNotify();
            }

            markUpdateAsDone();

        } else {
            // A plain notify intent is not stored; if nothing was buffered by the end of the
            // delay, onDelayFinished falls back to onNotify.
            if (isDocumentChanged) {
                receivedDelayedChanges.add(getChangedDocument(reloadIntent));

            } else if (isInAppNotificationFired) {
                receivedDelayedNoticesData.put(
                        getInAppNotificationName(reloadIntent),
                        getInAppNotificationData(reloadIntent));
            }

            // Repeated reloads within one window schedule a single delivery, because the base
            // class skips scheduling while a message is already pending.
            issueUpdateDelay();
        }
    }

    @Override
    public void onDelayFinished() {
        boolean docsChanged;
        boolean dataReceived;

        docsChanged = !receivedDelayedChanges.isEmpty();
        dataReceived = !receivedDelayedNoticesData.isEmpty();

        if (!docsChanged && !dataReceived) {
            onNotify();

        } else {
            if (docsChanged) {
                // Copies are passed so that clearing the buffers below cannot change what the
                // callbacks received.
                onDocumentChanged(ImmutableList.copyOf(receivedDelayedChanges));
            }

            if (dataReceived) {
                onNotificationData(ImmutableMultimap.copyOf(receivedDelayedNoticesData));
            }
        }

        receivedDelayedChanges.clear();
        receivedDelayedNoticesData.clear();

        markUpdateAsDone();
    }

    /**
     * Called with the changed documents received, immediately or aggregated during the delay.
     * @param changedDocs - list of changed documents
     */
    protected abstract void onDocumentChanged(List<HashMap<String, Object>> changedDocs);

    /**
     * Called with in-app notification data received, immediately or aggregated during the delay.
     * @param notificationsData - multimap of in-app notification data keyed by notification name
     */
    protected void onNotificationData(Multimap<String, HashMap<String, Object>> notificationsData) {}

    /**
     * Called when a reload carries neither changed documents nor in-app notification data.
     */
    protected abstract void onNotify();
}
