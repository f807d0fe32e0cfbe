/*
 * Gives implementing JS objects a testClassJsIntegration check. The default method delegates to
 * the static one, which returns false for any api.
 */
package com.prirero.android.appscripts.core;

import android.support.annotation.VisibleForTesting;

import com.prirero.android.appscripts.core.context.JsObject;

public interface JsIntegrationTestHelperApi extends JsObject {

    @VisibleForTesting default boolean testClassJsIntegration() {
        return JsIntegrationTestHelperApi.testClassJsIntegration(this);
    }

    @VisibleForTesting public static boolean testClassJsIntegration(JsIntegrationTestHelperApi api) {
        return false;
    }
}
