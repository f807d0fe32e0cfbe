/*
 * Receives changes for one document and passes each changed document to the JS listeners attached
 * to it, in the order they were added. Adding, removing and dispatching are synchronized, so the
 * listener list does not change while a change is being delivered.
 */
package com.prirero.android.appscripts.core.changetracker;

import com.google.common.base.MoreObjects;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.appscripts.core.AsListenerFunction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JsReloadReceiver extends AppReloadReceiver {


    final List<AsListenerFunction> registeredJsListeners;

    public JsReloadReceiver() {
        registeredJsListeners = new LinkedList<>();
    }

    public synchronized void addJsListener(AsListenerFunction listener) {
        registeredJsListeners.add(listener);
    }

    /**
     * Removes every listener whose id matches, so all duplicates of one id go. An unknown id
     * leaves the list unchanged.
     */
    public synchronized void removeJsListener(String listenerId) {
        Iterator<AsListenerFunction> iterator = registeredJsListeners.iterator();
        while (iterator.hasNext()) {
            AsListenerFunction jsListener = iterator.next();
            if (jsListener.getId().equals(listenerId)) {
                iterator.remove();
            }
        }
    }

    public boolean hasSingleListener() {
        return registeredJsListeners.size() == 1;
    }

    @Override
    protected synchronized void onDocumentChanged(HashMap<String, Object> changedDoc) {
        for (AsListenerFunction jsListener : registeredJsListeners) {
            jsListener.trigger(changedDoc);
        }
    }

    /**
     * Does nothing; only document changes reach the JS listeners.
     */
    @Override
    protected void onNotify() {

    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("registeredJsListeners", registeredJsListeners)
                .toString();
    }
}
