package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsInternationalization
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

/**
 * AppScript exposure of AsInternationalization.
 */
class RhinoAsInternationalization : AsScriptableObject<AsInternationalization>() {

	override fun createAdaptee(): AsInternationalization {
		return AsInternationalization()
	}

	override fun jsConstructor() {

	}

	/**
	 * Don't assume the result is always a String. It might be null.
	 */
	@JSFunction fun tr(obj1: Any?, obj2: Any?, obj3: Any?): Any? {
		// All three arguments are untyped and forwarded as given, so a script may omit any of
		// them. Interpreting them is left entirely to the adaptee.
		return adaptee.tr(obj1, obj2, obj3)
	}

	/**
	 * Don't assume the result is always a String! It might be null.
	 */
	@JSFunction fun trdata(obj1: Any?, obj2: Any?, obj3: Any?): Any? {
		// Same forwarding contract as tr, with the arguments passed unchanged to the adaptee's
		// trdata.
		return adaptee.trdata(obj1, obj2, obj3)
	}

	@get:JSGetter val language: String?
		get() = adaptee.language

	@get:JSGetter val locale: String?
		get() = adaptee.locale

}
