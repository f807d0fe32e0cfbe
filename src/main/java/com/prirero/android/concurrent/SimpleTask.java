/*
 * Adapts the three-Void AsyncTask for subclasses needing no parameters or result: the final
 * overrides forward to the no-argument doInBackground and onSuccess hooks.
 */
package com.prirero.android.concurrent;

public abstract class SimpleTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected final Void doInBackground(Void... params) throws Exception {
        doInBackground();
        return null;
    }

    @Override
    protected final void onSuccess(Void aVoid) {
        onSuccess();
    }

    protected abstract void doInBackground() throws Exception;

    protected void onSuccess() {
        // Override to handle success.
    }
}
