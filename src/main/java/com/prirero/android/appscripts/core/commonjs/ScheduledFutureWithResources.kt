/*
 * Wraps a scheduled future so that cancelling it also releases resources through a callback. Every
 * other call, including delay, ordering and result retrieval, goes straight to the wrapped future.
 */
package com.prirero.android.appscripts.core.commonjs

import com.prirero.android.utils.function.Callback
import java.util.concurrent.Delayed
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class ScheduledFutureWithResources<V>(private val sFuture: ScheduledFuture<V>,
        private val cleanUpResources: Callback) : ScheduledFuture<V> {

    override fun compareTo(delayed: Delayed): Int {
        return sFuture.compareTo(delayed)
    }

    override fun getDelay(timeUnit: TimeUnit): Long {
        return sFuture.getDelay(timeUnit)
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        // The callback runs after the cancel attempt whatever that attempt returns, so resources
        // are released even when the task already finished. Calling cancel twice runs the callback
        // twice. Finishing normally or calling get never runs it.
        val result = sFuture.cancel(mayInterruptIfRunning)
        cleanUpResources.call()
        return result
    }

    override fun isCancelled(): Boolean {
        return sFuture.isCancelled()
    }

    override fun isDone(): Boolean {
        return sFuture.isDone()
    }

    override fun get(): V {
        return sFuture.get()
    }

    override operator fun get(l: Long, timeUnit: TimeUnit): V {
        return sFuture.get(l, timeUnit)
    }


}
