/*
 * Wraps an AsEvent for V8 scripts without a shared common adapter: each property and method calls
 * the adaptee made by createAdaptee directly. Sub-objects such as caches, settings, db and ui come
 * back as JsObjectAdapter wrappers fetched from the adaptee on every read. Methods that take a
 * callback convert their V8Function with toAsFunction before passing it on. The shared object ties
 * the event to the running V8AsExecutor, whose anchor object is supplied lazily.
 */
package com.prirero.android.appscripts.v8.context

import com.eclipsesource.v8.V8Function
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsActPax
import com.prirero.android.appscripts.core.context.AsDatabase
import com.prirero.android.appscripts.core.context.AsDatetime
import com.prirero.android.appscripts.core.context.AsEvent
import com.prirero.android.appscripts.core.context.AsEventInvitations
import com.prirero.android.appscripts.core.context.AsInternationalization
import com.prirero.android.appscripts.core.context.AsLocalNotifications
import com.prirero.android.appscripts.core.context.AsLock
import com.prirero.android.appscripts.core.context.AsMustache
import com.prirero.android.appscripts.core.context.AsNode
import com.prirero.android.appscripts.core.context.AsSettings
import com.prirero.android.appscripts.core.context.AsUi
import com.prirero.android.appscripts.core.context.cache.AsCaches
import com.prirero.android.appscripts.v8.V8AsExecutor
import com.prirero.android.appscripts.v8.V8JsObjectAdapter

import java.lang.reflect.InvocationTargetException

import java8.util.function.Supplier

class V8AsEvent: V8JsObjectAdapter<AsEvent>() {

    override fun createAdaptee() = AsEvent()

    /**
     * Custom getters keep no backing field, so every read of this property and the sub-object
     * properties after it asks the adaptee again; whether a new wrapper is built each time depends
     * on AsEvent.
     */
    val caches: JsObjectAdapter<AsCaches>
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.getCaches()

    val settings: JsObjectAdapter<AsSettings>
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.getSettings()

    val actPax: JsObjectAdapter<AsActPax>
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.getActPax()

    val db: JsObjectAdapter<AsDatabase>
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.getDb()

    val ui: JsObjectAdapter<AsUi>
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.getUi()

    val lock: JsObjectAdapter<AsLock>
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.getLock()

    val datetime: JsObjectAdapter<AsDatetime>
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.getDatetime()

    val i18n: JsObjectAdapter<AsInternationalization>
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.getI18n()

    val node: JsObjectAdapter<AsNode>
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.getNode()

    val localNotifications: JsObjectAdapter<AsLocalNotifications>
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.getLocalNotifications()

    val mustache: JsObjectAdapter<AsMustache>
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.getMustache()

    val invitations: JsObjectAdapter<AsEventInvitations>
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.getInvitations()

    /**
     * @return is a js object that is per executor instance shared by all event scoped scripts for communication.
     * Anchor all event type stuff that requires cooperation from any script from this object field fields.
     */
    fun getShared(): Any {
        // The Supplier defers reading the executor's anchor object, so the executor lookup and
        // cast happen only if and when AsEvent invokes it.
        return adaptee.getShared(Supplier<Any> {
            asExecutor.sharedJavaAnchorObj
        })
    }

    /**
     * This value is recomputed from jsEngine on each access. The cast throws ClassCastException if
     * the engine's executor is not a V8AsExecutor, and that exception would surface from inside
     * getShared's supplier.
     */
    private val asExecutor: V8AsExecutor get() = jsEngine.asExecutor as V8AsExecutor

    //immutable
    val eid: String? get() = adaptee.eid
    /**
     * These are read-only views onto the adaptee, fetched on every access rather than cached.
     */
    val appeid: String? get() = adaptee.appeid
    val uuid: String? get() = adaptee.uuid
    val actcode: String? get() = adaptee.actcode
    val shortcode: String? get() = adaptee.shortcode
    val pid: String? get() = adaptee.pid
    val isUsingInstantActivation: Boolean get() = adaptee.isUsingInstantActivation
    val isInOnlineOnlyMode: Boolean get() = adaptee.isInOnlineOnlyMode
    val isParentEventActivated: Boolean get() = adaptee.isParentEventActivated

    /**
     * Declares the same reflective exceptions as the sub-object getters for Java callers; the
     * removal message map is passed through untouched.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun revokeAccess(removalMessage: Map<*, *>?): Unit = adaptee.revokeAccess(removalMessage)

    /**
     * Passes the message and props through and returns AsEvent's Boolean result as it is.
     */
    fun track(message: String?, props: Map<*, *>?): Boolean = adaptee.track(message, props)

    fun sendInAppNotification(name: String?, data: Map<*, *>?): Unit = adaptee.sendInAppNotification(name, data)

    /**
     * toAsFunction is called on a V8Function? without a safe call, so it must accept a nullable
     * receiver and also converts a missing callback.
     */
    fun openParentEvent(callBackFunction: V8Function?): Unit = adaptee.openParentEvent(callBackFunction.toAsFunction())

    /**
     * The block body means this function returns Unit regardless of what AsEvent.replicate
     * returns.
     */
    fun replicate(replicate: Boolean) { adaptee.replicate(replicate) }

    /**
     * The signal methods use expression bodies, so their return types follow whatever AsEvent
     * returns; each call converts the callback afresh.
     */
    fun addSignalListener(signalType: String?, appScriptPath: String?, callBackFunction: V8Function?) = adaptee.addSignalListener(signalType, appScriptPath, callBackFunction.toAsFunction())
    
    fun removeSignalListener(signalType: String?, appScriptPath: String?, callBackFunction: V8Function?) = adaptee.removeSignalListener(signalType, appScriptPath, callBackFunction.toAsFunction())

    /**
     * Sends the signal map through AsEvent with the converted callback.
     */
    fun sendSignal(signal: Map<*, *>?, callBackFunction: V8Function?) = adaptee.sendSignal(signal, callBackFunction.toAsFunction())
}
