/*
 * Answers named requests from web content by computing a value natively and passing it back
 * through a JavaScript callback loaded into the fragment's WebView. execute reads "name",
 * "callback" and other parameters, takes the WebView from the three supported fragment types, and
 * dispatches through case-insensitive name checks. Each branch calls invokeJsCallback, which
 * builds a javascript: URL with either raw JSON or an escaped string literal as the argument. The
 * WebView is kept in an instance field between execute and invokeJsCallback. setActivatedPerson
 * separately loads a person record in a background task and stores it on the active event.
 */
package com.prirero.android.functions;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.ScanNavFragment;
import com.prirero.android.fragments.VrNavFragment;
import com.prirero.android.fragments.WebViewNavFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.TimeZoneHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.AndroidUDID;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

//TODO: this should be split into multiple subclasses -- one for each function.
class NativeCallFunction extends PrireRoFunction {

    /**
     * Both are looked up once, when the class is initialised, and shared by every instance.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    protected static final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();

    private static final String TAG = NativeCallFunction.class.getSimpleName();

    // TODO: Use same WebView :
    // it is not really a good solution but until alternative solution is found it's the only way.
    private WebView mCurrentWebView;

    @Override
    public void execute(Fragment frg) {


        Map<String, Object> queryParams = getParameters();
        // Nothing happens when there are no parameters or when the "name" key is absent.
        if (null != queryParams) {

            // For any other fragment type the field keeps its previous value, which is null on a
            // fresh instance, and invokeJsCallback then loads nothing.
            if (frg instanceof WebViewNavFragment) {
                mCurrentWebView = ((WebViewNavFragment) frg).getWebView();
            } else if (frg instanceof ScanNavFragment) {
                mCurrentWebView = ((ScanNavFragment) frg).getWebView();
            } else if (frg instanceof VrNavFragment) {
                mCurrentWebView = ((VrNavFragment) frg).getWebView();
            }

            // This may be null; invokeJsCallback ignores a null or empty callback name.
            String callback = (String) queryParams.get("callback");

            if (queryParams.containsKey("name")) {
                String functionName = (String) queryParams.get("name");
                //TODO: Create interface for NativeCallFunctions - don't use elseifs
                if ("activatedperson".equalsIgnoreCase(functionName) ||
                        "actpax".equalsIgnoreCase(functionName)) {
                    try {
                        // This branch uses the requested name itself as the JS function, not the
                        // callback parameter. For example, name "actpax" calls actpax(...) with
                        // the raw JSON. A missing active event throws inside the try and is only
                        // logged.
                        invokeJsCallback(functionName,
                                mMapper.writeValueAsString(mApp.getActiveEvent().getActivatedPerson()), false);
                    } catch (Exception e) {
                        PrireRoLog.e(TAG, "Unable to write activated person");
                    }
                } else if ("logger".equalsIgnoreCase(functionName)) {
                    PrireRoLog.v(TAG, "[Native Log] " + queryParams.get("msg"));
                } else if ("eid".equalsIgnoreCase(functionName)) {
                    PrireRoEvent event = mApp.getActiveEvent();
                    // Without an active event the reply is an empty string, and nothing is sent
                    // when there is no callback name.
                    String eventId = (event!=null) ? event.getEventId() : "";
                    if (!Strings.isNullOrEmpty(callback)) {
                        invokeJsCallback(callback, eventId, true);
                    }
                } else if ("i18n".equalsIgnoreCase(functionName)) {
                    Locale locale = DeviceHelper.getSystemDefaultLocale();
                    Map<String, Object> cbMap = new HashMap<>();
                    TrHelper trHelper = TrHelper.getInstance();

                    cbMap.put("current_locale", locale.toString());
                    cbMap.put("current_locale_country_code", locale.getCountry());
                    // This key and system_language_code come from the same helper call, so they
                    // always carry equal values.
                    cbMap.put("current_locale_language_code", DeviceHelper.getSystemIso639Language());
                    cbMap.put("system_language_code", DeviceHelper.getSystemIso639Language());
                    cbMap.put("i18n", trHelper.getGlobalTrDocument());
                    ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
                    try {
                        invokeJsCallback(callback, mapper.writeValueAsString(cbMap), false);
                    } catch (Exception e) {
                        PrireRoLog.e(TAG, "Unable to execute callback!", e);
                    }

                } else if ("manifest".equalsIgnoreCase(functionName)) {
                    try {
                        invokeJsCallback(functionName,
                                mMapper.writeValueAsString(mApp.getActiveEvent().getEventManifest()), false);
                    } catch (Exception e) {
                        PrireRoLog.e(TAG, "Unable to write the event manifest");
                    }
                } else if ("app_manifest".equalsIgnoreCase(functionName)) {
                    try {
                        invokeJsCallback(functionName,
                                mMapper.writeValueAsString(mApp.getAppManifest()), false);
                    } catch (Exception e) {
                        PrireRoLog.e(TAG, "Unable to write the application manifest");
                    }
                } else if ("todevicets".equalsIgnoreCase(functionName)) {
                    // Each timestamp is converted by rendering it inside a {{todevicets}} section
                    // with an empty RenderValues.
                    RenderValues rv = new RenderValues();
                    Object tsObj = queryParams.get("ts");
                    String result;
                    if (tsObj instanceof List) {
                        List<String> res = new LinkedList<>();
                        // A list yields a JSON array of converted strings; if serialising it
                        // fails, the method returns without any callback.
                        List<String> dates = (List<String>)tsObj;
                        for (String date : dates) {
                            res.add(MustacheHelper.execute("{{todevicets}}" + date + "{{/todevicets}}", rv));
                        }
                        try {
                            result = ObjectMapperFactory.getObjectMapper().writeValueAsString(res);
                        } catch (Exception e) {
                            return;
                        }

                    } else {
                        // A non-list value uses its string form, so a missing "ts" renders the
                        // text "null".
                        result = MustacheHelper.execute("{{todevicets}}" + tsObj + "{{/todevicets}}", rv);
                    }
                    // Both forms are quoted, so a list result arrives in JS as a string holding
                    // the JSON array, not as an array.
                    invokeJsCallback(callback, result, true);

                } else if ("tzoffsetsecs".equalsIgnoreCase(functionName)) {
                    if (queryParams.containsKey("callback")) {

                        // Both offsets are divided by 1000 before subtracting. For example,
                        // 7200000 and 3600000 give 7200 - 3600, sent as "3600".
                        long eventOffset = TimeZoneHelper.getEventTimeZoneOffset() / 1000;
                        long deviceOffset = TimeZoneHelper.getDeviceTimeZoneOffset() / 1000;

                        invokeJsCallback(callback, String.valueOf(eventOffset - deviceOffset), true);
                    }
                } else if ("udid".equalsIgnoreCase(functionName)) {
                    invokeJsCallback(callback, AndroidUDID.getUdid(), true);
                } else if ("mac".equalsIgnoreCase(functionName)) {
                    // A null address becomes an empty string, and colons are stripped, so
                    // aa:bb:cc:dd:ee:ff is sent as aabbccddeeff.
                    String mac = Strings.nullToEmpty(NetworkHelper.getWifiMacAddress());
                    invokeJsCallback(callback, mac.replace(":", ""), true);


                } else if ("eventDatabaseName".equalsIgnoreCase(functionName)) {
                    String dbname = PrireRoApi.getEventLocalDatabaseName(mApp.getActiveEvent());
                    invokeJsCallback(callback, dbname, true);
                } else if ("couchbaseURL".equalsIgnoreCase(functionName)) {
                    PrireRoServer conn = mApp.getDeviceServer();
                    String uri = "http://" + conn.getHost() + ":" + conn.getPort();
                    invokeJsCallback(callback, uri, true);
                } else if ("appversion".equalsIgnoreCase(functionName)) {
                    invokeJsCallback(callback, AppHelper.INSTANCE.getAppVersion(), true);
                } else if ("os".equalsIgnoreCase(functionName)) {
                    invokeJsCallback(callback, "Android", true);
                } else if ("osVersion".equalsIgnoreCase(functionName)) {
                    invokeJsCallback(callback,
                            String.valueOf(Build.VERSION.SDK_INT),
                            true);
                } else if ("platform".equalsIgnoreCase(functionName)) {
                    invokeJsCallback(callback, DeviceHelper.getDeviceLongName(), true);
                } else if ("platformCode".equalsIgnoreCase(functionName)) {
                    invokeJsCallback(callback, Build.DEVICE, true);
                } else if ("nav_id".equalsIgnoreCase(functionName)) {
                    // Always answers with an empty string.
                    invokeJsCallback(callback, "", true);
                } else {
                    // Unknown names get "error" only when a callback key is present, and are
                    // logged either way.
                    if (queryParams.containsKey("callback")) {
                        invokeJsCallback(callback, "error", true);
                    }
                    PrireRoLog.w(TAG, "No support for native call: "+functionName);
                }
            }
        }
    }


    /**
     * In SimpleTask's doInBackground this reads the ActivatedPerson with id pid from the active
     * event's database and stores it on that event. Any thrown error is passed to onError and
     * logged.
     */
    protected void setActivatedPerson(final String pid) {
        new SimpleTask() {
            @Override
            protected void doInBackground() throws IOException {

                PrireRoApplication          app = PrireRoApplication.getInstance();
                PrireRoDatabase            rdb = app.getActiveEvent().getEventDatabase();
                ActivatedPerson ap = rdb.get(ActivatedPerson.class, pid);

                app.getActiveEvent().setActivatedPerson(ap);

            }

            @Override
            protected void onError(Throwable t) {
                PrireRoLog.w(NativeCallFunction.TAG, "Failed to set activated person", t);
            }

        }.execute();

    }


    protected void invokeJsCallback(String function, String args, boolean quote){
        if (!Strings.isNullOrEmpty(function)){
            StringBuilder callback = new StringBuilder("javascript:"+function);
            if (!quote){
                callback.append('(').append(args).append(')');
            } else {
                callback.append("('").append(escapeJsString(String.valueOf(args))).append("')");
            }
            String result = callback.toString();
            PrireRoLog.v(TAG, "invoking callback: " + result);
            if (null != mCurrentWebView) {
                mCurrentWebView.loadUrl(result);
            }
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // The c < 128 test matters because Character.isLetterOrDigit also accepts non-ASCII
            // letters, which would otherwise pass through unescaped.
            if (c < 128 && (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '-' || c == '_' || c == ':')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
