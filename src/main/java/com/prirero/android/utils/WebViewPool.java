/*
 * Keeps one shared pool of PrireRoWebView instances keyed by frame id and URL. getWebView returns
 * a cached view, detached from its old parent, when caching is asked for and one exists; otherwise
 * it creates a view, loads the URL (with server auth headers when the URL points at the active
 * event's node), and stores it if caching is asked for. flush empties the pool and posts each
 * removed view to a main-thread handler, which destroys it unless it is still active. Only
 * getInstance is synchronized; the map is read and written without a lock.
 */
package com.prirero.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.ui.elements.PrireRoWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebViewPool {

    public static final String TAG = WebViewPool.class.getSimpleName();
    private static WebViewPool mInstance;
    /**
     * Read once when the class loads, so the application instance must exist before this class is
     * first used.
     */
    protected static PrireRoApplication mApp = PrireRoApplication.getInstance();
    /**
     * Lookups rely on Pair equality, which compares both the frame id and the URL.
     */
    protected Map<Pair<Integer, String>, PrireRoWebView> mWebViewList = new HashMap<>();

    public synchronized static WebViewPool getInstance() {
        if (mInstance == null) {
            mInstance = new WebViewPool();
        }

        return mInstance;
    }

    /**
     * Destroy all cached WebViews and clear list.
     */
    public void flush() {
        final Set<Map.Entry<Pair<Integer, String>, PrireRoWebView>> entrySet = mWebViewList.entrySet();
        for (Map.Entry<Pair<Integer, String>, PrireRoWebView> entry : entrySet) {
            PrireRoWebView webView = entry.getValue();
            // Posting to the main looper means clearing and destroying happen on the main thread,
            // even when flush is called from another thread.
            mWebViewClearHandler.obtainMessage(0, webView).sendToTarget();
        }
        // Clearing the entry set clears the backing map, so every view leaves the pool whether or
        // not the handler later destroys it.
        entrySet.clear();
    }

    public PrireRoWebView getWebView(Context ctx, String url, final Map<String, String> params, boolean shouldCache, int frameId) {
        PrireRoEvent activeEvent = mApp.getActiveEvent();
        // Throws VerifyException when there is no active event, before any view is made.
        Verify.verifyNotNull(activeEvent, "Cannot create a PrireroWebView, active event is NULL");

        String nodeUrl = activeEvent.getNodeUrl();
        PrireRoWebView cachedWebView = mWebViewList.get(new Pair<>(frameId, url));
        PrireRoWebView webview;

        // With shouldCache false a new view is always created, even if one is already cached for
        // the same frame and URL.
        if (shouldCache && cachedWebView != null) {
            webview = cachedWebView;
            // remove webview from its previous parent
            if (webview.getParent() != null) {
                ((ViewGroup) webview.getParent()).removeView(webview);
            }
        } else {
            webview = createNewWebView(ctx);

            // If we're requesting a url from our server (we know this from our own nodeurl)
            // then make sure to add the server authentication here
            // leave any other requests without the server auth headers
            if (params == null && nodeUrl != null && url.startsWith(nodeUrl) && activeEvent.hasAuthKey()) {
                // Auth headers are added only when no params were passed, the event has a node URL
                // and an auth key, and the requested URL starts with that node URL.
                Map<String, String> headers = NetworkHelper.getServerAuthHeaders(url, activeEvent);
                webview.loadUrlWithAuthCheck(url, headers);
            } else {
                // Otherwise params, which may be null, are passed to the load call unchanged.
                webview.loadUrlWithAuthCheck(url, params);
            }

            // if we have to cache it.. do so.
            if (shouldCache) {
                if (!mWebViewList.containsKey(frameId)) {
                    mWebViewList.put(new Pair<Integer, String>(frameId, url), webview);
                } else {
                    webview = mWebViewList.get(frameId);
                }
            }
        }
        return webview;
    }

    /**
     * Protected, so a subclass can supply its own view.
     */
    protected PrireRoWebView createNewWebView(Context ctx) {
        PrireRoWebView webView = new PrireRoWebView(ctx);

        return webView;
    }

    private Handler mWebViewClearHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            PrireRoWebView wv = (PrireRoWebView) msg.obj;

            // A view that is still active is skipped and stays alive, though it is no longer in
            // the pool.
            if (! wv.isActive()) {
                // Passing false clears only the in-memory cache and leaves disk files.
                wv.clearCache(false);
                wv.clearView();
                ViewParent parent = wv.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) wv.getParent()).removeView(wv);
                }
                // The view is detached from any parent before it is destroyed.
                wv.destroy();
            }
        }
    };
}
