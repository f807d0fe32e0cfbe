package com.prirero.android.appscripts.core

import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService

open class AsPendingFunction(

        private val asFunctionToCallBack: AsFunction,
        private val initialExecutorService: ScheduledExecutorService
) {

    /** @return  future of the callback scheduled on the event loop; it may not have started yet.
     *  @see Future - use to wait for completion
     */
    fun trigger(vararg callBackArgs: Any): Future<*> {
        // The callback runs on the event loop captured at construction, not on whichever loop is
        // current when triggered.
        return asExecutor.executeFunctionOnEventLoop(initialExecutorService, asFunctionToCallBack, callBackArgs)
    }

    private val asExecutor: AsExecutor
        get() {
            // The executor is looked up on every trigger, so a re-initialised engine executor is
            // picked up.
            val jsEngine = JsEngine.getInstance()
            return jsEngine.asExecutor
        }
}
