/*
 * Gives a listener function an id prefixed with a caller-supplied name, so the id reads as the
 * name, a hyphen, then the parent's id.
 */
package com.prirero.android.appscripts.core.changetracker

import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.AsListenerFunction
import java.util.concurrent.ScheduledExecutorService

class AsChangesListenerFunction(asFunctionToCallBack: AsFunction, name: String, initialExecutorService: ScheduledExecutorService) : AsListenerFunction(asFunctionToCallBack, initialExecutorService) {

    private val fullId: String

    override val id: String
        get() = fullId

    init {
        // Built once at construction, so the id stays fixed for the object's life.
        this.fullId = name + "-" + super.id
    }

}
