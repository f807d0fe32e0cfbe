/*
 * Sends an HTTP PUT or POST described by this function's parameters on a background task, then
 * runs the configured navigation events. execute reads "url", "headers", "method", "body" and "on"
 * from getParameters and builds a UrlLoader. It hands these to an anonymous SimpleTask. Its
 * doInBackground sends the request and throws on an unsupported method or an unaccepted status
 * code. onSuccess and onError run the Success or Fail events from the same list.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

class HttpReqFunction extends PrireRoFunction {

    protected static final String TAG = HttpReqFunction.class.getSimpleName();

    @Override
    public void execute(Fragment frg) {

        final Map<String, Object> params = getParameters();
        // Jackson converts the raw "on" value into NavEvent objects; both callbacks share this
        // list and select entries by event type.
        final List<NavEvent> events = ObjectMapperFactory.getObjectMapper().convertValue(params.get("on"), new TypeReference<List<NavEvent>>() {});
        final String requestBody = (String) params.get("body");
        @SuppressWarnings("unchecked")
        Map<String, String> headers = (Map<String, String>) params.get("headers");

        final UrlLoader urlLoader = new UrlLoader((String)params.get("url"), headers);
        final String method = (String)params.get("method");

        new SimpleTask() {
            protected void onError(Throwable t) {
                PrireRoLog.e(HttpReqFunction.TAG, "Failed with error", t);
                NavEventsUtils.runEvents(events, NavEvent.NavEventType.Fail, new RenderValues());
            }

            protected void onSuccess() {
                NavEventsUtils.runEvents(events, NavEvent.NavEventType.Success, new RenderValues());
            }

            protected void doInBackground() throws Exception {
                int statusCode;

                if ("PUT".equalsIgnoreCase(method)) {
                    // A body starting with '@' is a file path, so "@/data/x.bin" uploads the
                    // contents of /data/x.bin rather than the literal text.
                    if (requestBody.charAt(0)=='@') {// @path: upload the file contents
                        File f = new File(requestBody.substring(1));
                        statusCode = urlLoader.put(f);
                    } else {
                        // getBytes() with no argument encodes with the platform default charset.
                        statusCode = urlLoader.put(requestBody.getBytes());
                    }
                } else if ("POST".equalsIgnoreCase(method)) {
                    // A null body sends a POST with no content.
                    if (requestBody != null) {
                        statusCode = urlLoader.post(requestBody.getBytes("UTF-8"));
                    } else {
                        statusCode = urlLoader.post();
                    }
                } else {//TODO: other method types
                    // Any other method, such as "GET" or a null method, ends here with an
                    // exception.
                    String errorMsg = "Unimplemented httpreq op: "+params.get("method");
                    PrireRoLog.e(HttpReqFunction.TAG, errorMsg);
                    throw new IllegalArgumentException(errorMsg);
                }
                // 2xx and 3xx codes are accepted: 204 and 302 pass, while 199 or 404 throw.
                if (statusCode<200 || statusCode>=400) {
                    throw new IOException("Request failed with code " + statusCode);
                }// else success
            }
        }.execute();

    }

}
