/*
 * Runs the JavaScript text given as the "js" parameter in the WebView inside the fragment's
 * activity, and logs instead of failing when that activity or view is missing.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prirero.android.R;
import com.prirero.android.utils.PrireRoLog;

class EvalFunction extends PrireRoFunction {

    @Override
    public void execute(Fragment frg) {

        String functionName = (String) getParameters().get("js");
        try {
            WebView webView;
            ViewGroup wvc;

            // The scan container is tried first, and the general container is used only when the
            // scan container is absent.
            wvc = frg.getActivity().findViewById(R.id.scan_webview_container);
            if (wvc == null) {
                wvc = frg.getActivity().findViewById(R.id.webview_container);
            }
            if (wvc != null) {
                // The WebView is taken to be the container's first child. An empty container
                // yields null here, so the loadUrl call throws and the exception is logged below.
                webView = (WebView) wvc.getChildAt(0);
                webView.loadUrl("javascript:" + functionName);
            }
        } catch (NullPointerException e) {
            PrireRoLog.e(EvalFunction.class.getSimpleName(), "Impossible to execute eval function: ", e);
        }
    }
}
