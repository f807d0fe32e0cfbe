/*
 * Exposes an AsContext to V8 scripts by forwarding each member to the default bodies in
 * AsContextCommonAdapter, with V8Function as the callback type. The getters return wrapped
 * adapters for the app, device and event objects, so scripts reach those objects through this
 * context. The request method and the two test helpers pass their arguments through unchanged.
 */
package com.prirero.android.appscripts.v8.context

import android.support.annotation.VisibleForTesting

import com.eclipsesource.v8.V8Function
import com.prirero.android.appscripts.common.context.AsContextCommonAdapter
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsApp
import com.prirero.android.appscripts.core.context.AsContext
import com.prirero.android.appscripts.core.context.AsDevice
import com.prirero.android.appscripts.core.context.AsEvent
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.v8.V8JsObjectAdapter

import java.lang.reflect.InvocationTargetException

import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class V8AsContext : V8JsObjectAdapter<AsContext>(), AsContextCommonAdapter<V8Function> {

    override fun createAdaptee() = super<AsContextCommonAdapter>.createAdaptee()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getApp(): JsObjectAdapter<AsApp> = super<AsContextCommonAdapter>.getApp()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getDevice(): JsObjectAdapter<AsDevice> = super<AsContextCommonAdapter>.getDevice()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getEvent(): JsObjectAdapter<AsEvent> = super<AsContextCommonAdapter>.getEvent()

    @JSGetter
    override fun getEnv(): String? = super<AsContextCommonAdapter>.getEnv()

    /**
     * The V8Function callback goes to the shared adapter as it is.
     */
    @JSFunction
    override fun request(options: Any?, callBackFunction: V8Function?) {
        super<AsContextCommonAdapter>.request(options, callBackFunction)
    }

    //test only
    @VisibleForTesting
    @JSFunction
    override fun executeCallBackWithIncomingArg(argToReturnFromCallBack: Any?, callBackFunction: V8Function?) {
        // Test-only pass-through of the value and the callback to the shared adapter.
        super<AsContextCommonAdapter>.executeCallBackWithIncomingArg(argToReturnFromCallBack, callBackFunction)
    }

    //test only
    @VisibleForTesting
    @JSFunction
    @Throws(ClassNotFoundException::class)
    override fun createAsModelClassForTest(asFullClassName: String): JsObjectAdapter<out JsObjectSelfAdapter> {
        // Test-only: returns the shared adapter's result for asFullClassName and declares
        // ClassNotFoundException for Java callers.
        return super<AsContextCommonAdapter>.createAsModelClassForTest(asFullClassName)
    }
}
