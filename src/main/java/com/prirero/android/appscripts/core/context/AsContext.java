/*
 * Serves as the root object that scripts see: it reports the environment name, hands out lazily
 * created event, app and device child objects, and performs HTTP requests. request runs
 * asHttpRequest inside a Supplier passed to executeAppScriptsWorkers. The Supplier returns the
 * pair (error, response) through toArray, and executeAppScriptsWorkers hands that pair to the
 * script callback. asHttpRequest chooses POST, PUT or GET from the parameters, sends the request
 * through RemoteUrlLoader, and turns the response into a map with statusCode, headers and body.
 * Two test-only methods build model objects by class name and push a given value through the same
 * worker-and-callback path.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.io.ByteStreams;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import java8.util.function.Supplier;

import okhttp3.Response;

public class AsContext extends JsAwareObject {

    public final static String environment = "mobileapp";

    private final static String TAG = AsContext.class.getSimpleName();
    private static final long serialVersionUID = 4437013584870366943L;

    /**
     * These fields cache the adapters returned by the getters below; each one stays null until its
     * getter first runs.
     */
    public JsObjectAdapter<AsEvent> event;
    public JsObjectAdapter<AsApp> app;
    public JsObjectAdapter<AsDevice> device;

    public String getEnv(){
        return environment;
    }

    /**
     * The first call creates the adapter through the engine; later calls return the same instance.
     */
    public JsObjectAdapter<AsEvent> getEvent() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if(event == null){
            event = getJsEngine().newObject(AsEvent.class);
        }

        return event;
    }

    public JsObjectAdapter<AsApp> getAsApp() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if(app == null){
            app = getJsEngine().newObject(AsApp.class);
        }

        return app;
    }


    public JsObjectAdapter<AsDevice> getDevice() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if(device == null){
            device = getJsEngine().newObject(AsDevice.class);
        }

        return device;
    }

    /**
     * urlOrParams is either a URL string or a map holding "url" plus request options; any value
     * that is not a String is cast to Map.
     */
    public void request(Object urlOrParams, @NonNull AsFunction callBackFunction){

        Supplier<Object[]> requester = () -> {

            Map<String, Object> error = null;

            Map<String, Object> resp = null;
            String url = null;
            Map params = null;

            if(urlOrParams instanceof String){
                url = CouchTyper.toString(urlOrParams);
            } else {
                params = (Map) urlOrParams;
            }

            // For a map, the URL is taken from its "url" key.
            if(params != null){
                url = CouchTyper.toString(params.get("url"));
            }
            try {
                resp = asHttpRequest(url, params);
            } catch(UnknownHostException uhe){
                PrireRoLog.w(TAG, "UnknownHostException: url: " + url + ", params: " + params, uhe);
                error = new HashMap<>();
                error.put("error_code", 4000);
                error.put("message", "No connection with server");

            } catch (Exception e) {
                PrireRoLog.w(TAG, "Request failed. Incoming data: url: " + url + ", params: " + params, e);
                error = Collections.singletonMap("message", e.getMessage());
            }

            return toArray(error, resp);
        };

        executeAppScriptsWorkers(requester, callBackFunction);
    }

    public static Map<String, Object> asHttpRequest(String url, Map params) throws IOException {

        Map <String, Object> resp = new HashMap<>();
        Map body = null;
        byte[] bodyBytes = null;
        File bodyFile = null;

        String method;
        Map headers;
        Map queryParams;

        // The body's type picks how it is sent: a Map is kept as is, a String is encoded with the
        // platform default charset, an InputStream is read fully into bytes, and a File is passed
        // as is. Any other type leaves all three null.
        if (params != null) {
            method = CouchTyper.toString(params.get("method"));
            headers = (Map) params.get("headers");
            queryParams = (Map) params.get("query");

            Object bodyObject = params.get("body");
            if (bodyObject instanceof Map) {
                body = (Map) bodyObject;
            } else if (bodyObject instanceof String) {
                bodyBytes = ((String) bodyObject).getBytes();
            } else if (bodyObject instanceof InputStream) {
                bodyBytes = ByteStreams.toByteArray((InputStream) bodyObject);
            } else if (bodyObject instanceof File) {
                bodyFile = (File) bodyObject;
            }

        } else {
            // With no params the empty method falls to the GET case, and the non-null empty query
            // map sends the request through get(stringParams).
            method = "";
            headers = null;
            queryParams = new HashMap();
        }

        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(url, headers);
        Response response;

        // The method is matched case-sensitively, so "post" is sent as a GET.
        switch (method) {
            case "POST":
                // Raw bytes take precedence over a file, and a file over a map body; when no body
                // was given, the map body passed here is null.
                if (bodyBytes != null) {
                    response = remoteUrlLoader.post(bodyBytes); //TODO.check exception handling mechanism
                } else if (bodyFile != null) {
                    response = remoteUrlLoader.post(bodyFile); //TODO.check exception handling mechanism
                } else {
                    response = remoteUrlLoader.post(body); //TODO.check exception handling mechanism
                }
                break;
            case "PUT":
                if (bodyBytes != null) {
                    response = remoteUrlLoader.put(bodyBytes); //TODO.check exception handling mechanism
                } else if (bodyFile != null) {
                    response = remoteUrlLoader.put(bodyFile); //TODO.check exception handling mechanism
                } else {
                    response = remoteUrlLoader.put(body); //TODO.check exception handling mechanism
                }
                break;
            case "GET":
            default:
                if (queryParams != null) {
                    // the query string builder works only with Map <String, String>
                    Map<String, String> stringParams = UrlUtils.fromJsToStringQueryParams(queryParams);
                    response = remoteUrlLoader.get(stringParams); //TODO.check exception handling mechanism
                } else {
                    response = remoteUrlLoader.get(); //TODO.check exception handling mechanism
                }
        }

        Map<String, Object> resHeaders = new HashMap<>();

        // A header with one value maps to a string and a repeated header to a list; two Set-Cookie
        // lines, for example, become a list of two.
        for (String name: response.headers().names()) {
            if (response.headers().values(name).size() == 1) {
                resHeaders.put(name, response.headers().values(name).get(0));
            } else {
                resHeaders.put(name, response.headers().values(name));
            }
        }

        // The status code is always recorded; an HTTP error status does not throw, and the script
        // inspects statusCode instead.
        resp.put("statusCode", response.code());
        resp.put("headers", resHeaders);

        // On success the body is parsed as JSON where it can be. Text such as "ok" fails to parse
        // and is kept as the plain string. Failed responses are never parsed.
        if (response.isSuccessful()) {
            String responseString = response.body().string();
            try {
                resp.put("body", ObjectMapperFactory.getObjectMapper().readValue(responseString, Object.class));
            } catch (JsonParseException | JsonMappingException e) {
                resp.put("body", responseString);
            }
        } else {
            resp.put("body", response.body().string());
        }

        return resp;
    }

    @VisibleForTesting
    public JsObjectAdapter<? extends JsObjectSelfAdapter> createAsModelClassForTest(String asFullClassName)  throws ClassNotFoundException {

        // Class.forName throws ClassNotFoundException for an unknown name; the unchecked cast does
        // not verify that the class extends JsObjectSelfAdapter.
        Class<?> rawAsClass = Class.forName(asFullClassName);
        Class<? extends JsObjectSelfAdapter> asClass = (Class<? extends JsObjectSelfAdapter>) rawAsClass;

        return getJsEngine().newObject(asClass);
    }

    @VisibleForTesting
    public void executeCallBackWithIncomingArg(Object argToReturnFromCallBack, @NonNull AsFunction callBackFunction){

        // Hands back the given value with a null error, so tests can drive the callback path
        // without any real work.
        Supplier<Object[]> usefulWorkEmulator = () -> {
            Map<String, String> error = null;
            Object doc = argToReturnFromCallBack;
            return toArray(error, doc);
        };

        executeAppScriptsWorkers(usefulWorkEmulator, callBackFunction);
    }
    
}
