/*
 * Sets the contract the adapters share: an engine that wraps results for scripts, a factory for
 * the adaptee, and conversion of F callbacks into AsFunction.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.JsObject

interface JsObjectCommonAdapter<T : JsObject, F> : JsObjectAdapter<T> {
    val jsEngine: JsEngine<F, *>

    fun createAdaptee(): T

    fun toAsFunction(callBackFunction: F?): AsFunction
}
