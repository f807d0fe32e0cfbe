/*
 * Lets scripts encrypt and decrypt through AsCrypto. Each call takes a NativeObject of crypto
 * data, cast to Map, and a Function callback that receives the result asynchronously through
 * toAsFunction.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsCrypto
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsCrypto : AsScriptableObject<AsCrypto>() {
    override fun createAdaptee() = AsCrypto()

    @JSFunction
    @Suppress("UNUSED")
    fun encrypt(cryptoData: NativeObject?, callBackFunction: Function?) {
        // A null cryptoData stays null through the nullable cast, so the adaptee must handle a
        // missing map.
        adaptee.encrypt(cryptoData as Map<*, *>?, toAsFunction(callBackFunction))
    }

    @JSFunction
    @Suppress("UNUSED")
    fun decrypt(cryptoData: NativeObject?, callBackFunction: Function?) {
        adaptee.decrypt(cryptoData as Map<*, *>?, toAsFunction(callBackFunction))
    }

    override fun jsConstructor() {
    }
}
