/*
 * Lets scripts read an AsContext's env, app, device and event as properties, and call request and
 * two test helpers. Each member passes straight on to the adaptee, and script callbacks of type F
 * are converted with toAsFunction first.
 */
package com.prirero.android.appscripts.common.context

import android.support.annotation.VisibleForTesting
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsContext
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter
import java.lang.reflect.InvocationTargetException

interface AsContextCommonAdapter<F> : JsObjectCommonAdapter<AsContext, F> {

    /** Exposes the adaptee's env to scripts. */
    @JSGetter
    fun getEnv() = adaptee.env

    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    @JSGetter
    fun getApp() = adaptee.asApp

    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    @JSGetter
    fun getDevice() = adaptee.getDevice()

    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    @JSGetter
    fun getEvent() = adaptee.getEvent()

    @JSFunction
    fun request(options: Any?, callBackFunction: F?) = adaptee.request(options, toAsFunction(callBackFunction))

    @Throws(ClassNotFoundException::class)
    @VisibleForTesting
    @JSFunction
    fun createAsModelClassForTest(asFullClassName: String): JsObjectAdapter<out JsObjectSelfAdapter> =
            adaptee.createAsModelClassForTest(asFullClassName)

    @VisibleForTesting
    @JSFunction
    fun executeCallBackWithIncomingArg(argToReturnFromCallBack: Any?, callBackFunction: F?) {
        adaptee.executeCallBackWithIncomingArg(argToReturnFromCallBack, toAsFunction(callBackFunction))
    }

    /**
     * A new AsContext is built each time this is called.
     */
    override fun createAdaptee() = AsContext()
}
