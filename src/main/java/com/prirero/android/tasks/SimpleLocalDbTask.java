package com.prirero.android.tasks;

/**
 * Implements background task that will work only with the local database (and not the one from the
 * cloud).
 */
public abstract class SimpleLocalDbTask extends LocalDbTask<Void, Void, Void> {

    /* (non-Javadoc)
     * @see com.prirero.android.concurrent.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected final Void doInBackground(Void... params) throws Exception {
        // Runs the parameterless template below. Params are always Void, so the arguments are
        // dropped.
        doInBackground();
        return null;
    }

    @Override
    protected final void onSuccess(Void result) {
        onSuccess();
    }

    protected void onSuccess() {
        // Template method, overriding is optional
    }

    protected abstract void doInBackground() throws Exception;
}
