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
	@JSFunction fun tr(translationKey: Any?, language: Any?, fallbackLanguage: Any?): Any? {
		// All three arguments are untyped and forwarded as given, so a script may omit any of
		// them. Interpreting them is left entirely to the adaptee.
		return adaptee.tr(translationKey, language, fallbackLanguage)
	}

	/**
	 * Don't assume the result is always a String! It might be null.
	 */
	@JSFunction fun trdata(translationsByLanguage: Any?, language: Any?, fallbackLanguage: Any?): Any? {
		// Same forwarding contract as tr, with the arguments passed unchanged to the adaptee's
		// trdata.
		return adaptee.trdata(translationsByLanguage, language, fallbackLanguage)
	}

	@get:JSGetter val language: String?
		get() = adaptee.language

	@get:JSGetter val locale: String?
		get() = adaptee.locale

}
