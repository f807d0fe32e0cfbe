/*
 * Shows a nav document's page in an embedded web view and filters navigation through a listener.
 * The listener allows own-host callbacks, device-server URLs and, if the nav doc permits, other
 * http(s) pages, and opens the remaining http(s) pages externally. App-specific URLs are parsed
 * into functions and executed against this fragment. The listener and the JS bridge are set up in
 * onCreateView only when a nav doc exists, and onDestroyView releases the JS under the same
 * condition. Pause and resume are passed on to the web view.
 */
package com.prirero.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prirero.android.R;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.ui.views.WebViewFragmentView;
import com.prirero.android.utils.PrireRoLog;

public class WebViewNavFragment extends NavFragment<WebViewNavDoc, WebViewFragmentView> {

    protected static final String TAG = WebViewNavFragment.class.getSimpleName();

    /**
     * Created in onCreateView; onDestroyView and onReloadTriggered use it without a null check, so
     * they depend on it existing.
     */
    protected WebViewFragmentView view;

    //=======================================================================================
    // Lifecycle
    //=======================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflateFragmentView(inflater, container, R.layout.fragment_webview_nav);

        view = new WebViewFragmentView(this, getNavDoc(), inflatedView);
        view.setFragmentViewContainer(container);
        view.setupViews();

        // Without a nav doc the view is still shown, but no listener or JS is attached.
        // onDestroyView checks the same condition before releasing the JS.
        if (getNavDoc() != null) {
            view.setOnUrlRequestedListener(new PrireRoWebViewPageListener());
            view.loadJs();
        }

        return view.getView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (view != null && view.getWebView() != null)
            view.getWebView().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (view != null) {
            // Marks the view inactive on every pause before pausing the web view itself; onResume
            // only resumes the web view.
            view.setWebViewInactive();
            if (view.getWebView() != null)
                view.getWebView().onPause();
        }
    }

    @Override
    public void onDestroyView() {
        if (getNavDoc() != null) {
            view.releaseJs();
        }
        view.setOnUrlRequestedListener(null);
        super.onDestroyView();
    }

    @Override
    protected void onReloadTriggered() {
        view.getWebView().reload();
    }

    public WebView getWebView() {
        return view != null ? view.getWebView() : null;
    }

    //=======================================================================================
    // Listener
    //=======================================================================================

    private class PrireRoWebViewPageListener implements PrireRoWebView.WebViewPageListener {

        @Override
        public boolean checkUrlAllowed(String url){
            boolean allowed = false;

            // Uses the same ordered checks as the VR listener, except that the own-host test
            // compares against view.getUrl() instead of the nav doc's rendered URL.
            if (url.contains("callback=") && PrireRoWebView.isOwnHost(url, view.getUrl())) {
                allowed = true;

            } else if (url.startsWith("http://" + mApp.getDeviceServer().getHost())) {
                allowed = true;

            } else if (url.startsWith("https://" + mApp.getDeviceServer().getHost())) {
                allowed = true;

            } else if (getNavDoc() != null && url.startsWith("http")) {
                if (getNavDoc().getWebviewRedirectAllowed()) {
                    allowed = true;
                }else{
                    // A non-permitted http(s) URL is handed to an external viewer and false is
                    // returned. Schemes that are not http return false with no action.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }

            return allowed;
        }

        public void onPrireRoUrl(String url) {
            try {
                PrireRoUri uri = PrireRoUri.parse(url);
                PrireRoFunction function = uri.getFunction();

                if (function != null) {
                    function.execute(WebViewNavFragment.this);
                }

            } catch (Exception e) {
                // Any exception from parsing the URL or running the function is caught and logged
                // as a warning.
                PrireRoLog.w(TAG, "Failed to execute prirero url");
            }
        }
    }

}
