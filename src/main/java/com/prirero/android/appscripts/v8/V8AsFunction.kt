/*
 * Wraps an optional V8 function so the core can call it with a V8Array of arguments. After a call,
 * both the function and the arguments are released, and a null function yields a null result.
 */
package com.prirero.android.appscripts.v8

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.prirero.android.appscripts.core.BaseAsFunction

open class V8AsFunction (
        private val functionToCall: V8Function?,
        private val initialV8Runtime: V8
) : BaseAsFunction<V8Array> {

    override fun callInner(args: V8Array): Any? {
        val result = functionToCall?.call(initialV8Runtime, args)

        functionToCall?.release()
        args.release()

        return result
    }

    override fun freeResources() {
        functionToCall?.release()
    }

    override val jsEngine: V8JsEngine get() = V8JsEngine

}
