/*
 * Exposes an AsDevice to Rhino scripts. Every JSGetter property and the one JSFunction forward
 * straight to adaptee, and createAdaptee supplies a new AsDevice. Nested objects come back cast to
 * their Rhino wrapper types.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsDevice
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

/**
 * AppScript exposure of AsDevice.
 */
class RhinoAsDevice : AsScriptableObject<AsDevice>() {

	override fun createAdaptee(): AsDevice {
		return AsDevice()
	}

	/**
	 * Empty, so no setup runs here when a script constructs this object.
	 */
	override fun jsConstructor() {

	}

	@get:JSGetter val orientation: String?
		get() = adaptee.orientation

	/**
	 * The cast throws ClassCastException if AsDevice returns anything other than a
	 * RhinoAsBeaconsManager, and the sharing getter below behaves the same way.
	 */
	@get:JSGetter val ibeacons: RhinoAsBeaconsManager
		get() = adaptee.getIbeacons() as RhinoAsBeaconsManager

	@get:JSGetter val sharing: RhinoAsSharing
		get() = adaptee.getSharing() as RhinoAsSharing

	@get:JSGetter val id: String?
		get() = adaptee.id

	@get:JSGetter val locale: String?
		get() = adaptee.locale

	@get:JSGetter val timezone: String?
		get() = adaptee.timezone

	@get:JSGetter val modelCode: String?
		get() = adaptee.modelCode

	@get:JSGetter val modelName: String?
		get() = adaptee.modelName

	@get:JSGetter val platform: String?
		get() = adaptee.platform

	@get:JSGetter val language: String?
		get() = adaptee.language

	@get:JSGetter val type: String?
		get() = adaptee.type

	@get:JSGetter val isOnline: Boolean
		get() = adaptee.isOnline

	@get:JSGetter val isIn24HourFormat: Boolean
		get() = adaptee.isIn24HourFormat

	/**
	 * The parameter accepts null, and toAsFunction is called on it as is before AsDevice gets it.
	 */
	@JSFunction fun checkFingerprintSupported(callbackFunction: Function?) {
		adaptee.checkFingerprintSupported(callbackFunction.toAsFunction())
	}
}
