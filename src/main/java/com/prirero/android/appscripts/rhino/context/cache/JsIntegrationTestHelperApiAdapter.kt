/*
 * Mixin interface that gives any adapter whose adaptee implements the test-helper API a
 * script-callable testClassJsIntegration, which forwards to the adaptee; RhinoAsCache and
 * RhinoAsCaches implement it.
 */
package com.prirero.android.appscripts.rhino.context.cache

import android.support.annotation.VisibleForTesting
import com.prirero.android.appscripts.core.JsIntegrationTestHelperApi
import com.prirero.android.appscripts.core.JsObjectAdapter
import org.mozilla.javascript.annotations.JSFunction

interface JsIntegrationTestHelperApiAdapter<T : JsIntegrationTestHelperApi> : JsObjectAdapter<T> {

    @JSFunction
    @VisibleForTesting
    fun testClassJsIntegration() = adaptee.testClassJsIntegration()

}
