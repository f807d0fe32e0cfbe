package com.prirero.android.appscripts.core

import java8.lang.FunctionalInterface

@FunctionalInterface
interface BaseAsFunction<A> : AsFunctionWithResources {

    /**
     * Adapter JavaScript method:
     * function(...){...}
     *
     * Base function will handle parameters:
     * 1) converting arguments to engine arguments objects and apply in your callback
     *
     */

    val jsEngine: JsEngine<*,A>

    /**
     * Java arguments are first converted into the engine's argument form A, then handed to
     * callInner.
     */
    override fun call(vararg params: Any): Any? {
        val callInner = callInner(wrapToJs(*params))
        return callInner
    }

    /**
     * This method have to implement result returning from javascript function:
     * function(...): returnedResult { ... }
     *
     */
    fun callInner(params: A): Any?


    /**
     *  @return wrapped java objects to engine objects
     */

    fun wrapToJs(vararg javaObjectsToWrap: Any): A {

         // Conversion is delegated to the engine so each runtime builds its own argument
         // container.
         return jsEngine.wrapArgsToJs(*javaObjectsToWrap)
    }
}
