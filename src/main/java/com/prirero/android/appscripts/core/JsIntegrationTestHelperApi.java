package com.prirero.android.appscripts.core;

import android.support.annotation.VisibleForTesting;

import com.prirero.android.appscripts.core.context.JsObject;

public interface JsIntegrationTestHelperApi extends JsObject {

    /**
     * Lets tests check that a class is reachable from JavaScript.
     */
    @VisibleForTesting default boolean testClassJsIntegration() {
        return JsIntegrationTestHelperApi$$CC.testClassJsIntegration(this);
    }
}
