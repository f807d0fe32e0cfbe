/*
 * Gives scripts an asynchronous getAll that forwards request parameters and a wrapped callback to
 * AsAppInvitations. Kotlin callers also get a synchronous read of the invitation list.
 */
package com.prirero.android.appscripts.rhino.context

import android.support.annotation.WorkerThread
import com.prirero.android.appscripts.core.context.AsAppInvitations
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.models.Invitation
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsAppInvitations : AsScriptableObject<AsAppInvitations>() {
    override fun createAdaptee() = AsAppInvitations()

    @JSFunction
    @Suppress("UNUSED")
    fun getAll(requestParams: NativeObject?, callBackFunction: Function?) {
        adaptee.getAll(requestParams as Map<*, *>?, toAsFunction(callBackFunction))
    }

    @WorkerThread
    fun getAppInvitations(): List<Invitation> {
        return adaptee.appInvitations
    }

    override fun jsConstructor() {
    }
}
