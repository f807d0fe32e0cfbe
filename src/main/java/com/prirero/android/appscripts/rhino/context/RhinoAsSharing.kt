/*
 * Lets scripts start a system export on the core sharing object, converting the script's Rhino
 * callback with toAsFunction before the call.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsSharing
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsSharing : AsScriptableObject<AsSharing>() {
    override fun createAdaptee() = AsSharing()

    override fun jsConstructor() {}

    @JSFunction
    fun systemExport(params: NativeObject?, callback: Function?) {
        // params passes through unchanged as a Rhino NativeObject; only the callback is converted.
        adaptee.systemExport(params, toAsFunction(callback))
    }
}
