/*
 * Sends a GET to the product version path and hands the status code and UTF-8 body bytes to the
 * native callback. Any exception is reported instead with a failure flag, a zero code and the
 * exception text. The worker is disposed afterwards in either case, so the callback always runs
 * before it is released.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.jni.NativeResponseCallback;

import io.reactivex.Scheduler;

import java.net.HttpURLConnection;

/**
 * Runnable that fetches version information for this product.
 */
public final class VersionRunnable implements Runnable {

    final NativeResponseCallback callback;
    final Scheduler.Worker worker;

    public VersionRunnable(NativeResponseCallback callback, Scheduler.Worker worker) {
        this.callback = callback;
        this.worker = worker;
    }

    @Override
    public final void run() {
        try {
            HttpURLConnection connection = ServerConnection.openConnection("/api/v1/products/pspdfkit-android/version");
            // Output stays disabled because a GET carries no request body.
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();
            String responseBody = ServerConnection.readResponse(connection);
            connection.disconnect();
            DeviceInfoProvider.ResponseData response = new DeviceInfoProvider.ResponseData(responseCode, responseBody);
            if(this.callback != null) {
                this.callback.didReceiveResponse(response.body.getBytes("UTF-8"), response.statusCode, false, null);
            }
        } catch (Exception e) {
            if(this.callback != null) {
                this.callback.didReceiveResponse(null, 0, true, e.toString());
            }
        }
        // Runs after the try/catch, so the worker is released after success and after a caught
        // exception alike.
        worker.dispose();
    }
}
