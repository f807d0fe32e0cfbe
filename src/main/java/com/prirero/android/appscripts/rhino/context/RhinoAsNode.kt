/*
 * Exposes AsNode to Rhino scripts. Three string getters read from adaptee, and the functions
 * forward requests and manage event listeners, converting script callbacks with toAsFunction.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsNode
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

/**
 * AppScript exposure of AsNode.
 */
class RhinoAsNode : AsScriptableObject<AsNode>() {
	override fun createAdaptee(): AsNode {
		return AsNode()
	}

	override fun jsConstructor() {

	}

	@get:JSGetter val url: String?
		get() = adaptee.url

	@get:JSGetter val dbUrl: String?
		get() = adaptee.dbUrl

	@get:JSGetter val uuid: String?
		get() = adaptee.uuid

	@JSFunction fun request(requestParameters: Any?, callBackFunction: Function?) {
		adaptee.request(requestParameters, callBackFunction.toAsFunction())
	}

	/**
	 * Returns the String id that AsNode gives for the new listener. removeEventListener takes such
	 * an id rather than the function itself.
	 */
	@JSFunction fun addEventListener(event: String?, function: Function?): String? {
		return adaptee.addEventListener(event, function.toAsFunction())
	}

	@JSFunction fun removeEventListener(listenerId: String?) {
		adaptee.removeEventListener(listenerId)
	}

	/**
	 * Clears listeners through AsNode without needing any ids.
	 */
	@JSFunction fun removeAllEventListeners() {
		adaptee.removeAllEventListeners()
	}
}
