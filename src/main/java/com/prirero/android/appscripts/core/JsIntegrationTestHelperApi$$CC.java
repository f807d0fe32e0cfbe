package com.prirero.android.appscripts.core;

import android.support.annotation.VisibleForTesting;

public abstract class JsIntegrationTestHelperApi$$CC {

    /**
     * Default body for the interface method; it always answers false.
     */
    @VisibleForTesting public static boolean testClassJsIntegration(JsIntegrationTestHelperApi api) {
        return false;
    }

}
