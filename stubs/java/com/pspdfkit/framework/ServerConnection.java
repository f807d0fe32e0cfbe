// Stand-in for the PDF SDK maker's web service connection (not served, no such service here): called members
// only. No connection can be opened; callers report the failure through their callbacks.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public final class ServerConnection {

    private ServerConnection() {
    }

    @NonNull
    public static HttpURLConnection openConnection(@NonNull String path) throws IOException {
        throw new IOException("The SDK service is not available: " + path);
    }

    @NonNull
    public static String readResponse(@NonNull HttpURLConnection connection) throws IOException {
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
        }
        return body.toString();
    }
}
