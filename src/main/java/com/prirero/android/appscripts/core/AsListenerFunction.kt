/*
 * A pending callback whose identity is a random UUID assigned at construction, not the wrapped
 * function or executor. Two listeners wrapping the same callback stay unequal, and one listener
 * can be found again in hash-based collections.
 */
package com.prirero.android.appscripts.core

import com.couchbase.lite.Misc
import com.google.common.base.MoreObjects

import java.util.concurrent.ScheduledExecutorService

open class AsListenerFunction(
        asFunctionToCallBack: AsFunction,
        initialExecutorService: ScheduledExecutorService
) : AsPendingFunction(asFunctionToCallBack, initialExecutorService) {


    /**
     * Unique id of listener function.
     * Used as identity for equality checks.
     *
     */
    open val id: String = Misc.TDCreateUUID()

    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        if (other == null || other !is AsListenerFunction) return false

        return id == other.id

    }

    /**
     * Consistent with equals because both rely only on id; a subclass overriding id changes both.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this).add("id", id).toString()
    }
}
