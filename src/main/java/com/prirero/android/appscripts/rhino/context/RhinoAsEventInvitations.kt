/*
 * Exposes AsEventInvitations to Rhino scripts through a single JSFunction, getAll. It forwards the
 * request parameters object and the script callback, converted by toAsFunction, to adaptee.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsEventInvitations
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

/**
 * AppScript exposure of AsEventInvitations.
 */
class RhinoAsEventInvitations : AsScriptableObject<AsEventInvitations>() {
	override fun createAdaptee(): AsEventInvitations {
		return AsEventInvitations()
	}

	/**
	 * Empty, so constructing this object from a script does no setup here.
	 */
	override fun jsConstructor() {

	}

	@JSFunction fun getAll(requestParams: NativeObject?, callBackFunction: Function?) {
		adaptee.getAll(requestParams, callBackFunction.toAsFunction())
	}
}
