/*
 * Exposes an AsEvent to Rhino scripts as a hub. JSGetter properties return the event's
 * sub-objects, such as caches, settings, db, ui and lock, cast to their Rhino wrapper classes,
 * along with plain identifiers and flags read from adaptee. JSFunction methods forward script
 * calls unchanged, and each script callback is converted with toAsFunction first. The class keeps
 * no state of its own: everything lives in adaptee, which createAdaptee supplies as a new AsEvent.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsEvent
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.appscripts.rhino.context.cache.RhinoAsCaches
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

/**
 * AppScript exposure of AsEvent.
 */
class RhinoAsEvent : AsScriptableObject<AsEvent>() {
	override fun createAdaptee(): AsEvent {
		return AsEvent()
	}

	/**
	 * Empty, so no setup runs here when a script constructs this object.
	 */
	override fun jsConstructor() {

	}

	/**
	 * Each wrapper getter casts what AsEvent returns, so a core object of another type makes the
	 * property access throw ClassCastException.
	 */
	@get:JSGetter val caches: RhinoAsCaches
		get() = adaptee.getCaches() as RhinoAsCaches

	@get:JSGetter val settings: RhinoAsSettings
		get() = adaptee.getSettings() as RhinoAsSettings

	@get:JSGetter val actPax: RhinoAsActPax
		get() = adaptee.getActPax() as RhinoAsActPax

	@get:JSGetter val db: RhinoAsDatabase
		get() = adaptee.getDb() as RhinoAsDatabase

	@get:JSGetter val ui: RhinoAsUi
		get() = adaptee.getUi() as RhinoAsUi

	@get:JSGetter val lock: RhinoAsLock
		get() = adaptee.getLock() as RhinoAsLock

	@get:JSGetter val datetime: RhinoAsDatetime
		get() = adaptee.getDatetime() as RhinoAsDatetime

	@get:JSGetter val i18n: RhinoAsInternationalization
		get() = adaptee.getI18n() as RhinoAsInternationalization

	@get:JSGetter val node: RhinoAsNode
		get() = adaptee.getNode() as RhinoAsNode

	@get:JSGetter val localNotifications: RhinoAsLocalNotifications
		get() = adaptee.getLocalNotifications() as RhinoAsLocalNotifications

	@get:JSGetter val mustache: RhinoAsMustache
		get() = adaptee.getMustache() as RhinoAsMustache

	@get:JSGetter val invitations: RhinoAsEventInvitations
		get() = adaptee.getInvitations() as RhinoAsEventInvitations

	/**
	 * The lambda builds a new empty NativeObject. AsEvent's getShared decides whether to call it,
	 * so whether scripts see one shared object across reads depends on that method.
	 */
	@get:JSGetter val shared: NativeObject
		get() = adaptee.getShared { NativeObject() }

	@get:JSGetter val eid: String?
		get() = adaptee.eid

	@get:JSGetter val appeid: String?
		get() = adaptee.appeid

	@get:JSGetter val uuid: String?
		get() = adaptee.uuid

	@get:JSGetter val actcode: String?
		get() = adaptee.actcode

	@get:JSGetter val shortcode: String?
		get() = adaptee.shortcode

	@get:JSGetter val pid: String?
		get() = adaptee.pid

	@get:JSGetter val isUsingInstantActivation: Boolean
		get() = adaptee.isUsingInstantActivation

	@get:JSGetter val isInOnlineOnlyMode: Boolean
		get() = adaptee.isInOnlineOnlyMode

	/**
	 * This is exposed as a function rather than a getter, so scripts call it with parentheses.
	 */
	@JSFunction fun isParentEventActivated(): Boolean {
		return adaptee.isParentEventActivated
	}

	@JSFunction fun revokeAccess(removalMessage: NativeObject?) {
		adaptee.revokeAccess(removalMessage)
	}

	/**
	 * AsEvent's Boolean result is returned to the script as is.
	 */
	@JSFunction fun track(message: String?, props: NativeObject?): Boolean {
		return adaptee.track(message, props)
	}

	@JSFunction fun sendInAppNotification(name: String?, data: NativeObject?) {
		adaptee.sendInAppNotification(name, data)
	}

	@JSFunction fun openParentEvent(callBackFunction: Function?) {
		adaptee.openParentEvent(callBackFunction.toAsFunction())
	}

	@JSFunction fun replicate(replicate: Boolean) {
		adaptee.replicate(replicate)
	}

	/**
	 * Adding and removing a listener take the same signal type, script path and callback. Each
	 * call wraps the callback anew with toAsFunction.
	 */
	@JSFunction fun addSignalListener(signalType: String?, appScriptPath: String?, callBackFunction: Function?) {
		adaptee.addSignalListener(signalType, appScriptPath, callBackFunction.toAsFunction())
	}

	@JSFunction fun removeSignalListener(signalType: String?, appScriptPath: String?, callBackFunction: Function?) {
		adaptee.removeSignalListener(signalType, appScriptPath, callBackFunction.toAsFunction())
	}

	@JSFunction fun sendSignal(signal: NativeObject?, callBackFunction: Function?) {
		adaptee.sendSignal(signal, callBackFunction.toAsFunction())
	}
}
