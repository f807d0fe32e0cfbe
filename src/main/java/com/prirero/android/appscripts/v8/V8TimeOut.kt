/*
 * Registers global setTimeout and clearTimeout functions in a V8 runtime. Both check their
 * arguments and forward them to the timeOutProvider of the current JsEngine instance.
 */
package com.prirero.android.appscripts.v8

import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.JavaVoidCallback
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Value
import com.prirero.android.appscripts.core.JsEngine

object V8TimeOut {

    val jsEngine: JsEngine<Any, *>
        get() = JsEngine.getInstance()

    fun install(v8: V8) {

        v8.registerJavaMethod(JavaCallback { _, parameters ->
            val possibleFunction = parameters[0]
            // Reading a missing second argument may yield undefined rather than null; it is
            // treated as null.
            val possibleTimeout = parameters[1].let { if (it is V8Value && it.isUndefined) null else it }

            // A non-function callback or a non-numeric delay throws IllegalArgumentException,
            // while a missing delay is passed on as null.
            if (possibleFunction !is V8Function) {
                throw IllegalArgumentException("Timeout callback must be a function")
            }

            if (possibleTimeout != null && possibleTimeout !is Number) {
                throw IllegalArgumentException("Delay must be number")
            }

            // The provider's return value goes back to the script as the result of setTimeout.
            jsEngine.timeOutProvider.setTimeout(possibleFunction, possibleTimeout as Number?)

        }, "setTimeout")


        v8.registerJavaMethod(JavaVoidCallback { _, parameters ->
            val possibleTimeoutId = parameters[0]

            // Only numeric ids are accepted; for example, clearTimeout('1') throws rather than
            // being converted.
            if (possibleTimeoutId !is Number) {
                throw IllegalArgumentException("Timeout id must be number")
            }

            jsEngine.timeOutProvider.clearTimeout(possibleTimeoutId)
        }, "clearTimeout")
    }

}
