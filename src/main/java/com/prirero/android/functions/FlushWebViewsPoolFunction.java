/*
 * Flushes the shared WebViewPool singleton when executed; the fragment argument is not used.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.utils.WebViewPool;

public class FlushWebViewsPoolFunction extends PrireRoFunction {

    @Override
    public void execute(Fragment frg) {
        WebViewPool.getInstance().flush();
    }
}
