package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.core.AsExecutor
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.commonjs.ScheduledFutureWithResources
import com.prirero.android.helpers.CouchTyper
import com.prirero.android.utils.function.Callback

abstract class TimeOutProvider<F>(jsEngine: JsEngine<F, *>) {

    protected val jsEngine = jsEngine

    /**
     * Keyed by timeout id. The plain HashMap assumes set, clear and callback all run on one
     * thread.
     */
    private val scheduledJsFutures: MutableMap<Int, ScheduledFutureWithResources<*>> = HashMap()

    /**
     * Executes given function after given delay.
     * @param function function to be executed.
     * @param delay milliseconds after function should be executed.
     * @return timeoutId we can use for clearing timeout.
     */
    fun setTimeout(function: F?, delay: Number?): Int {
        if (function == null) {
            throw IllegalArgumentException("Missing function for timeout")
        }
        val asFunction = jsEngine.toAsFunction(function)
        // The id is random in [0, Integer.MAX_VALUE), and an existing entry with the same id is
        // overwritten.
        val timeoutId = randomInt()
        // A null or non-numeric delay becomes 0 ms.
        val timeoutMilis = CouchTyper.toLong(delay, 0L)
        val onTimeOut = object : Callback {
            override fun call() {
                // Removes the entry after the timeout fires, so a later clearTimeout finds
                // nothing.
                scheduledJsFutures.remove(timeoutId)
            }
        }
        val scheduledJSFuture = AsExecutor.getInstance()
                .scheduleInGlobalScope(asFunction, onTimeOut, timeoutMilis)
        scheduledJsFutures.put(timeoutId, scheduledJSFuture)
        return timeoutId
    }



    /**
     * Clears timer created with setTimeout
     * @param timeoutId timeout id
     */
    fun clearTimeout(timeoutId: Number) {
        val scheduledJsFuture = scheduledJsFutures.remove(timeoutId.toInt())
        // Does not interrupt a run already in progress; an unknown id is ignored.
        scheduledJsFuture?.cancel(false)
    }

    private fun randomInt(): Int {
        return (Math.random() * Integer.MAX_VALUE).toInt()
    }

    fun clearAll() {
        for (scheduledJSFuture in scheduledJsFutures.values) {
            // Unlike clearTimeout, this interrupts running tasks.
            scheduledJSFuture.cancel(true)
        }
        scheduledJsFutures.clear()
    }
}
