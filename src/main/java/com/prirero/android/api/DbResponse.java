/*
 * Gives access to a database response's body as a stream or object, plus its status code, headers
 * and a status message that may be null.
 */
package com.prirero.android.api;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface DbResponse {

    InputStream getResponseInputStream() throws IOException;

    Object getResponseObject() throws IOException;

    int getStatusCode();

    Map<String, List<String>> getHeaders();

    @Nullable
    String getStatusMessage();
}
