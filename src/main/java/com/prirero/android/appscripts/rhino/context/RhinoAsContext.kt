/*
 * Acts as the top-level context object for scripts. Getters expose app, device, event and env, and
 * functions issue requests and run callbacks. All of them forward to default implementations in
 * AsContextCommonAdapter, typed on Rhino's Function. The getters return JsObjectAdapter instances,
 * so scripts reach nested wrapper objects through this one. The two @VisibleForTesting functions
 * are still annotated @JSFunction, so test scripts can call them.
 */
package com.prirero.android.appscripts.rhino.context

import android.support.annotation.VisibleForTesting
import com.prirero.android.appscripts.common.context.AsContextCommonAdapter
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsApp
import com.prirero.android.appscripts.core.context.AsContext
import com.prirero.android.appscripts.core.context.AsEvent
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsContext : AsScriptableObject<AsContext>(), AsContextCommonAdapter<Function> {
    /**
     * Taken from the inherited implementation rather than built here.
     */
    override fun createAdaptee() = super.createAdaptee()

    @JSFunction
    @Suppress("UNUSED")
    override fun request(options: Any?, callBackFunction: Function?) {
        super.request(options, callBackFunction)
    }

    @JSFunction
    @VisibleForTesting
    @Suppress("UNUSED")
    override fun executeCallBackWithIncomingArg(argToReturnFromCallBack: Any?, callBackFunction: Function?) {
        super.executeCallBackWithIncomingArg(argToReturnFromCallBack, callBackFunction)
    }

    @JSFunction
    @VisibleForTesting
    @Suppress("UNUSED")
    override fun createAsModelClassForTest(asFullClassName: String): JsObjectAdapter<out JsObjectSelfAdapter> = super.createAsModelClassForTest(asFullClassName)

    @JSGetter
    @Suppress("UNUSED")
    override fun getApp(): JsObjectAdapter<AsApp> = super.getApp()

    @JSGetter
    @Suppress("UNUSED")
    override fun getDevice() = super.getDevice()

    @JSGetter
    @Suppress("UNUSED")
    override fun getEvent(): JsObjectAdapter<AsEvent> = super.getEvent()

    @JSGetter
    @Suppress("UNUSED")
    override fun getEnv(): String? = super.getEnv()

    override fun jsConstructor() {
    }
}
