/*
 * Posts a byte payload to the server's ping path and passes the status code and UTF-8 body bytes
 * to the native callback. On any exception it passes a failure flag, a zero code and the exception
 * text instead. The worker is disposed at the end of run in both cases.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.jni.NativeResponseCallback;

import io.reactivex.Scheduler;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Runnable that posts the given data to the ping endpoint and reports the response.
 */
public final class PingRunnable implements Runnable {

    final byte[] data;
    final NativeResponseCallback callback;
    final Scheduler.Worker worker;

    public PingRunnable(byte[] data, NativeResponseCallback callback, Scheduler.Worker worker) {
        this.data = data;
        this.callback = callback;
        this.worker = worker;
    }

    @Override
    public final void run() {
        try {
            byte[] body = data;
            DeviceInfoProvider.ResponseData response;
            if (body == null) {
                response = null;
            } else {
                HttpURLConnection connection = ServerConnection.openConnection("/api/v1/ping");
                // Both directions are enabled because the payload is sent and the response body is
                // read back.
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                // The payload is sent as raw octets without any encoding.
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.connect();
                OutputStream stream = new BufferedOutputStream(connection.getOutputStream());
                stream.write(body);
                stream.flush();
                // Reading the response code completes the request, so it has to follow the flush
                // of the payload.
                int responseCode = connection.getResponseCode();
                String responseBody = ServerConnection.readResponse(connection);
                connection.disconnect();
                response = new DeviceInfoProvider.ResponseData(responseCode, responseBody);
            }
            if (this.callback != null) {
                this.callback.didReceiveResponse(response.body.getBytes("UTF-8"), response.statusCode, false, null);
            }
        } catch (Exception e) {
            if (this.callback != null) {
                this.callback.didReceiveResponse(null, 0, true, e.toString());
            }
        }
        // Placed outside the try so the worker is released after both a successful reply and a
        // caught failure.
        this.worker.dispose();
    }
}
