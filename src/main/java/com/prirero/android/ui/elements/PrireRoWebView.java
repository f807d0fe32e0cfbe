/*
 * Extends the platform WebView so that requests to the active event's database host are answered
 * by the app's own database layer instead of the network. After each page finishes loading,
 * injected JavaScript wraps XMLHttpRequest so that each request reports its resolved URL, method,
 * headers and body through the "interceptor" bridge. JsRequestsInterceptor stores these in
 * pendingRequestParams, keyed by URL. shouldInterceptRequest later removes the matching entry and
 * gives it to a LazyInputStream, which runs the database request on first read. Navigation to
 * mailto, tel and app-prefixed links goes to intents or the WebViewPageListener, and a pause is
 * delayed and can be cancelled by a resume.
 */
package com.prirero.android.ui.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.support.annotation.WorkerThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Iterables;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DbResponse;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.CharacterCodingException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.Pair;

import timber.log.Timber;

/**
 * Every constructor ends in initialize(), so the clients, settings and touch handling are in place
 * before any load.
 */
public class PrireRoWebView extends WebView {

    protected static final String TAG = PrireRoWebView.class.getSimpleName();
    /**
     * Loaded by clearView, which also resets pageLoaded and the scroll offsets.
     */
    public static final String CLEAR_PAGE = "about:blank";

    /**
     * Captured once when the class loads; the static helpers read the active event from it on
     * every call, so they follow a change of event.
     */
    protected static final PrireRoApplication app = PrireRoApplication.getInstance();

    /**
     * Set true in onPageFinished and set back to false only by clearView.
     */
    protected boolean pageLoaded = false;

    protected boolean active = false;

    /**
     * Scripts, that have to be injected at specific states in lifecycle
     */
    protected String onLoadJs;
    /**
     * loadInitialJavascript runs these in the order will-appear, on-load, did-appear after every
     * finished page, skipping any that are null.
     */
    protected String willAppearJs;
    protected String didAppearJs;

    /**
     * Consulted by shouldOverrideUrlLoading and onLoadResource; when it is null, ordinary links
     * load in the view and app-prefixed links are dropped.
     */
    protected WebViewPageListener webViewPageListener;

    /**
     * Updated only in onPageFinished, so getUrl reports the last finished page, not one still
     * loading.
     */
    protected String url;

    /**
     * Pending delayed pause created by onPause; onResume disposes it so that a pause which has not
     * fired yet is dropped.
     */
    protected Disposable subscribe;

    /**
     * Keys are absolute request URLs that still carry the random fragment added by the injected
     * script. Entries are written from the JavaScript bridge thread and removed on the WebView's
     * request thread, hence the concurrent map.
     */
    protected Map<String, RequestParameters> pendingRequestParams = new ConcurrentHashMap<>();

    /**
     * Headers from the last loadUrlWithAuthCheck call; they are only stored here.
     */
    protected Map<String, String> headers;

    /**
     * checkUrlAllowed returns true to let an ordinary link load inside this view; onPrireRoUrl
     * receives app-prefixed URLs, both from navigation and from resource loads.
     */
    public interface WebViewPageListener {
        boolean checkUrlAllowed(String url);

        void onPrireRoUrl(String url);
    }

    /**
     * True for the hosts a page screen takes for its own: the device server, the event's node and
     * the host of the page the screen shows.
     */
    public static boolean isOwnHost(String url, String pageUrl) {
        // A URL without a host, such as a mailto link, gives null and so false. Comparisons ignore
        // case, and a pageUrl without a host only makes the third test fail.
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(app.getDeviceServer().getHost())
                || host.equalsIgnoreCase(app.getActiveEvent().getEventRemoteDatabase().getHost())
                || host.equalsIgnoreCase(Uri.parse(pageUrl).getHost()));
    }

    /**
     * Prompt dialogs from page script are answered at once without any UI, and console output goes
     * to the app log.
     */
    protected class PrireRoChromeClient extends WebChromeClient {
        @Override
        public boolean onJsPrompt (WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Confirming with no value and returning true tells the WebView the prompt was
            // handled, so no dialog is shown.
            result.confirm();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
          PrireRoLog.i(TAG, "[console message]: " + consoleMessage.message());
          return true;
        }
    }

    /**
     * Exposed to page script as window.interceptor by loadUrlWithAuthCheck; the injected send
     * wrapper calls it just before each XMLHttpRequest leaves.
     */
    protected class JsRequestsInterceptor {

        @JavascriptInterface
        public void interceptSend(String baseUrl, String requestUrl, String method, String headers, String body) throws URISyntaxException, IOException {
            // Only requests from pages whose address contains the event database host are
            // recorded. This is a substring test on the page address, not a host comparison.
            if (baseUrl.contains(getEventDatabase().getHost())) {
                try {
                    URI baseUri = new URI(baseUrl);
                    URI url = new URI(requestUrl);

                    url = baseUri.resolve(url);

                    ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

                    // convert JSON string to Map
                    TypeReference<Map<String, String>> mapTypeRef =
                            new TypeReference<Map<String, String>>() {
                            };
                    // The header JSON comes from JSON.stringify of the object filled by the
                    // setRequestHeader wrapper. Any parse or URI failure is logged and the request
                    // is not recorded, so it is later served as a GET with no headers or body.
                    Map<String, String> headersMap = objectMapper.readValue(headers, mapTypeRef);

                    RequestParameters requestParams = new RequestParameters(url.toString(), method, headersMap, body);
                    // A later request with the same key would replace this entry; the random
                    // fragment makes repeats unlikely.
                    pendingRequestParams.put(requestParams.getUrl(), requestParams);
                } catch (Exception e) {
                    PrireRoLog.e(TAG, "Impossible to parse url", e);
                }
            }
        }
    }

    /**
     * Snapshot of one XMLHttpRequest as seen by the script wrappers. readCblInputStreamInfoInner
     * turns the body string into UTF-8 bytes.
     */
    private class RequestParameters {

        private String url;

        private String method;

        private Map<String, String> headers;

        private String body;

        public RequestParameters(String url, String method, Map<String, String> headers, String body) {
            this.url = url;
            this.method = method;
            this.headers = headers;
            this.body = body;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

    }

    public PrireRoWebView(Context context) {
        this(context, null);
    }

    public PrireRoWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    /**
     * The shorter constructors delegate here, so initialize runs once per instance, after the
     * platform WebView is built.
     */
    public PrireRoWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @Override
    public void clearView() {
        // This bypasses any override of loadUrl and marks the view unloaded at once; pageLoaded
        // becomes true again when the blank page or a later page finishes.
        super.loadUrl(CLEAR_PAGE);
        setPageLoaded(false);

        //Fixes for scrolled content
        setScrollX(0);
        setScrollY(0);
    }

    @Override
    public void onResume() {
        // Cancels a pause scheduled by onPause that has not fired yet; if it already fired,
        // dispose has no effect and super.onResume resumes the view.
        if (subscribe != null) {
            subscribe.dispose();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        //pausing is deferred by 3 seconds and cancelled by onResume
        subscribe = Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

            }
        }).delay(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                // The qualified super call reaches WebView.onPause directly; calling this class's
                // override would only schedule another delay.
                PrireRoWebView.super.onPause();
                Timber.i("Webview is paused, updates of ui are disabled until next resume");
            }
        });
    }

    @Override
    public String getUrl() {
        // Returns the address saved by onPageFinished instead of asking the WebView.
        return this.url;
    }

    public WebViewPageListener getOnUrlRequestedListener() {
        return webViewPageListener;
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Because onPageFinished calls this after every finished load, the stored scripts run again on
     * each navigation, not just on the first page.
     */
    public void loadInitialJavascript() {
        if (willAppearJs != null) {
            loadJavascript(willAppearJs);
        }
        if (onLoadJs != null) {
            loadJavascript(onLoadJs);
        }
        if (didAppearJs != null) {
            loadJavascript(didAppearJs);
        }
    }

    public void loadJavascript(String js) {
        // The result callback is null, so script return values are discarded.
        evaluateJavascript(js, null);
    }

    public void setWillAppearJs(String willAppearJs) {
        this.willAppearJs = willAppearJs;
    }

    public void setOnLoadJs(String onLoadJs) {
        this.onLoadJs = onLoadJs;
    }

    public void setDidAppearJs(String didAppearJs) {
        this.didAppearJs = didAppearJs;
    }

    public void setOnUrlRequestedListener(WebViewPageListener webViewPageListener) {
        this.webViewPageListener = webViewPageListener;
    }

    /**
     * Replacement for {@link #loadUrl(String)}, executes preparations like auth params creting etc.
     */
    public void loadUrlWithAuthCheck(String url, Map<String, String> httpHeaders) {
        // Credentials are stored for the host before the page is requested.
        checkHttpAuth(url);
        this.headers = httpHeaders;
        // The bridge is added before the load so the new page has it; the injected wrappers call
        // it by the name interceptor. Each call registers a new interceptor object under that same
        // name.
        this.addJavascriptInterface(new JsRequestsInterceptor(), "interceptor");
        // With headers, the two-argument loadUrl sends them with this navigation; without headers,
        // the plain overload is used.
        if (httpHeaders != null) {
            loadUrl(url, httpHeaders);
        } else {
            loadUrl(url);
        }
    }

    /**
     * Sets http auth credentials taken from the user info of the url, if present.
     */
    protected void checkHttpAuth(String url) {
        try {
            String authAppender = "";

            URL eventUrl = new URL(url);
            // getUserInfo returns null when the URL has no user info, and user info without a
            // colon gives one token. Both cases end in the catch, so nothing is stored and only a
            // warning is logged.
            String[] urlAuthTokens = eventUrl.getUserInfo().split(":");

            if (eventUrl.getProtocol().equals("http")) {
                authAppender = ":80";
            } else if (eventUrl.getProtocol().equals("https")) {
                authAppender = ":443";
            }

            setHttpAuthUsernamePassword(eventUrl.getHost() + authAppender, "server", urlAuthTokens[0], urlAuthTokens[1]);
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to apply auth params");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initialize() {

        // PrireRoWebViewClient is the client that serves event database requests and injects the
        // request wrappers, so it must be set before any load.
        setWebChromeClient(new PrireRoChromeClient());
        setWebViewClient(new PrireRoWebViewClient());

        //No overscroll
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        //All requests are fresh
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // JavaScript must stay enabled, because the injected XMLHttpRequest wrappers and the
        // lifecycle scripts depend on it.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setTextZoom(100);
        // A wide viewport with overview mode lays the page out by its viewport settings and zooms
        // out to fit the view's width.
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setDomStorageEnabled(true);

        setFocusable(true);
        setFocusableInTouchMode(true);

        setHapticFeedbackEnabled(true);

        setClickable(true);

        // Focus is requested on each press and release so the view holds focus after a touch.
        // Returning false leaves the event to the WebView's own touch handling.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                } catch (Exception e) {
                    PrireRoLog.w(TAG, "Failed to request focus from webview");
                }
                return false;
            }
        });
    }

    protected void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    /**
     * Injects js that reports every XMLHttpRequest (url, method, headers, body)
     * to the "interceptor" javascript interface before sending it
     */
    private void injectJs() {
        // The open wrapper stores the method, an empty header object and a copy of the URL with a
        // '#' fragment holding a random number, then opens that changed URL. Each request
        // therefore gets a distinct address, which is the key shared with shouldInterceptRequest.
        // The guard keeps repeated injection into one document from wrapping twice.
        loadUrl("javascript:if(!XMLHttpRequest.prototype.reallyOpen) {" +
                "XMLHttpRequest.prototype.reallyOpen=" +
                "XMLHttpRequest.prototype.open;" +
                "XMLHttpRequest.prototype.open=function(method,url,async,user,password){" +
                "this._url = url + '#spotmefix' + Math.random(); " +
                "this._headers={}; " +
                "this._method = method; " +
                "this.reallyOpen(method,this._url,async,user,password);" +
                "}}");

        // Each header is recorded in _headers before being passed on; the object exists because
        // open runs before any header is set.
        loadUrl("javascript:if(!XMLHttpRequest.prototype.reallySetRequestHeader) {" +
                "XMLHttpRequest.prototype.reallySetRequestHeader=" +
                "XMLHttpRequest.prototype.setRequestHeader;" +
                "XMLHttpRequest.prototype.setRequestHeader=function(key, value){" +
                "this._headers[key]=value; " +
                "this.reallySetRequestHeader(key, value);" +
                "}}");

        // The bridge call is synchronous, so the entry is already in pendingRequestParams when the
        // WebView asks shouldInterceptRequest for the same URL.
        loadUrl("javascript:if(!XMLHttpRequest.prototype.reallySend) {" +
                "XMLHttpRequest.prototype.reallySend=" +
                "XMLHttpRequest.prototype.send;" +
                "XMLHttpRequest.prototype.send=function(body){" +
                "window.interceptor.interceptSend(location.href, this._url, this._method, JSON.stringify(this._headers), body);" +
                "this.reallySend(body);" +
                "}}"
        );
    }


    protected class PrireRoWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // import js for requests intercepting
            injectJs();
            // Injection runs first, so any XMLHttpRequest issued by the lifecycle scripts below is
            // already reported to the interceptor.
            PrireRoWebView.this.setUrl(url);
            PrireRoWebView.this.setPageLoaded(true);

            // run initial javascript
            loadInitialJavascript();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true stops the WebView from loading the URL itself. Mailto, tel and
            // app-prefixed links are kept out of the view, while a null URL or a mailto parse
            // failure lets the view load it.
            boolean stopInwebView = true;

            if (url == null) {
                stopInwebView = false;
            } else if (url.startsWith("mailto:")) {
                try {
                    // MailTo.parse throws on text that is not a mailto link. NEW_TASK is added
                    // because the view's context is started from outside an activity stack call.
                    MailTo mailTo = MailTo.parse(url);
                    Intent mailIntent = new Intent(Intent.ACTION_SEND);
                    mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String[] to = {mailTo.getTo()};
                    mailIntent.setType("text/plain");
                    mailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    mailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                    mailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                    getContext().startActivity(mailIntent);
                } catch (Exception e) {
                    PrireRoLog.e(TAG, "Unable to parse mailto url! :: " + url);
                    stopInwebView = false;
                }
            } else if (url.startsWith("tel:")) {
                Intent phoneIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(phoneIntent);
            } else if (url.startsWith("prirero")) {
                final WebViewPageListener webViewPageListener = ((PrireRoWebView) view).getOnUrlRequestedListener();
                if (webViewPageListener != null) {
                    webViewPageListener.onPrireRoUrl(url);
                }
            } else {
                try {
                    final WebViewPageListener webViewPageListener = ((PrireRoWebView) view).getOnUrlRequestedListener();
                    if (webViewPageListener != null) {
                        // The listener's answer is inverted: an allowed URL returns false so the
                        // WebView loads it in place. A listener that throws is treated as allowing
                        // the load.
                        stopInwebView = !webViewPageListener.checkUrlAllowed(url);
                    } else {
                        stopInwebView = false;
                    }
                } catch (Exception e) {
                    PrireRoLog.w(TAG, "Unable to execute listener!", e);
                    stopInwebView = false;
                }
            }

            return stopInwebView;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse result;

            try {
                // This callback runs on a WebView background thread, which is what lets the lazy
                // stream perform the database read.
                String host = new URL(url).getHost();
                // Only exact matches of the event database host are served here. URLs where "data"
                // is later followed by "base64", such as inline payloads in a query, are left to
                // the normal loading path.
                if (host.equals(getEventDatabase().getHost()) && !url.matches(".*data.+base64.+")) {
                    // The lookup uses the URL as received, fragment included, which is the key the
                    // interceptor stored. Requests the script never reported, such as images or
                    // the page itself, find nothing and are sent as plain GETs.
                    RequestParameters removedParams = pendingRequestParams.remove(url);
                    if (url.contains("#")) {
                        url = url.split("#")[0];
                    }
                    if (url.substring(url.length() - 1).equals("?")) {
                        url = url.substring(0, url.length() - 1);
                    }
                    // URLDecoder applies form decoding, so besides percent escapes it also turns
                    // '+' into a space.
                    String decodedUrl = URLDecoder.decode(url, "UTF-8");

                    final Pair<InputStream, String> streamInfo = getStreamIfPossibleLazy(decodedUrl, removedParams);

                    // An HTTP error status surfaces as an IOException when the WebView reads the
                    // stream, not here. A null MIME type is passed for everything except .svg.
                    result = new WebResourceResponse(streamInfo.getRight(), "UTF-8", streamInfo.getLeft());
                } else {
                    result = super.shouldInterceptRequest(view, url);
                }
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to process url: " + url, e);
                // Returning null lets the WebView load the URL through its own network stack.
                result = null;
            }

            return result;
        }

        private Pair<InputStream, String> getStreamIfPossibleLazy(String url, RequestParameters removedParams) {
            Pair<InputStream, String> result;

            // Nothing is fetched here; the database call happens on the first read or close of the
            // stream.
            final InputStream is = new LazyInputStream(url, removedParams);
            //svg extension must be handeled manually, bbcause no mime type provided from stream itself
            result = Pair.of(is, url.endsWith(".svg") ? "image/svg+xml" : null);

            return result;
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            // Resource loads with the app prefix also go to the listener; this callback only
            // observes the load and does not stop it.
            if (url != null && url.startsWith("prirero")) {

                final WebViewPageListener webViewPageListener = ((PrireRoWebView) view).getOnUrlRequestedListener();
                if (webViewPageListener != null) {
                    webViewPageListener.onPrireRoUrl(url);
                }
            } else {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The handler is resumed only for URLs that NetworkHelper exempts from certificate
            // validation.
            if (NetworkHelper.PrireRoHttpClientFactory.shouldDisableCertificateValidation(error.getUrl())) {
                handler.proceed();
            }
        }
    }

    @WorkerThread
    protected static Pair<InputStream, String> readCblInputStreamInfoInner(String url, RequestParameters requestParameters)
            throws IOException {
        // With no recorded parameters, the request is a GET with no body and null headers. It
        // performs network or database work, so it must not run on the main thread.
        InputStream bodyIS = null;
        if (requestParameters != null && requestParameters.getBody() != null) {
            bodyIS = new ByteArrayInputStream(requestParameters.getBody().getBytes("UTF-8"));
        }

        String method = "GET";
        if (requestParameters != null) {
            method = requestParameters.getMethod();
        }

        Map<String, String> headers = null;
        if (requestParameters != null) {
            headers = requestParameters.getHeaders();
        }

        PrireRoDatabase database = null;

        // App scripts requested before the event's initial load completes are read from the device
        // database; all other URLs go to the event database.
        if (!isAppScriptUrlWhenReplicationNotComplited(url)) {
            database = getEventDatabase();
        } else {
            database = app.getActiveEvent().getDeviceDatabase();
        }

        DbResponse dbResponse = database
                .getRequestDbResponse(UrlBuilder.fromUrl(new URL(url)), method, bodyIS, headers);
        // Any status of 400 or above becomes an IOException, which the WebView sees as a failed
        // read of the lazy stream.
        if (dbResponse.getStatusCode() >= 400) {
            throw new IOException("Response " + dbResponse.getStatusCode() + "/"
                    + dbResponse.getStatusMessage() + ", url: " + url);
        }

        InputStream is = dbResponse.getResponseInputStream();

        // When there are several Content-Type values the last one wins, and with none the MIME
        // part is null. LazyInputStream keeps only the stream from this pair.
        List<String> contentTypes = dbResponse.getHeaders().get("Content-Type");
        String lastMime = Iterables.getLast(CollectionHelper.nullToEmpty(contentTypes), null);

        return Pair.of(is, lastMime);
    }

    /**
     * True when the url points to the event's app scripts while the initial load is not completed yet;
     * such requests are served from the device database.
     */
    private static boolean isAppScriptUrlWhenReplicationNotComplited(String url) throws CharacterCodingException {
        final PrireRoEvent event = app.getActiveEvent();
        return !event.isInitialLoadCompleted() &&
                url.startsWith(event.getEventRemoteDatabase().getDbHostUrlBuilder().toUrlString() +
                        "/_api/v1/eid/" + event.getEventId()
                        + "/appscripts/");
    }

    private static PrireRoDatabase getEventDatabase() {
        // Looked up on every call, so a change of active event takes effect at once.
        return app.getActiveEvent().getEventDatabase();
    }

    /**
     * Defers the database request until the WebView first reads from or closes the stream, so
     * shouldInterceptRequest returns at once. Every read overload and close forwards to the one
     * fetched stream.
     */
    private static class LazyInputStream extends InputStream {

        private final String url;
        private final RequestParameters requestParameters;
        private InputStream cblInputStream;

        public LazyInputStream(String url, RequestParameters requestParameters) {
            this.url = url;
            this.requestParameters = requestParameters;
        }

        @Override
        public int read() throws IOException {
            return getCblInputStream().read();
        }

        @Override
        public int read(byte[] b) throws IOException {
            return getCblInputStream().read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return getCblInputStream().read(b, off, len);
        }

        @Override
        public void close() throws IOException {
            // Closing a stream that was never read still performs the request, to get a stream to
            // close.
            getCblInputStream().close();
        }

        @WorkerThread
        protected synchronized InputStream getCblInputStream() throws IOException {
            // Synchronized so that concurrent first reads fetch only once; a failed fetch leaves
            // the field null, so the next read tries again.
            if (cblInputStream == null) {
                cblInputStream = readCblInputStreamInfoInner(this.url, requestParameters).getLeft();
            }

            return cblInputStream;
        }
    }
}
