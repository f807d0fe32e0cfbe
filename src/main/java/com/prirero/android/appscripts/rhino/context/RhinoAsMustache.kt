/*
 * Exposes AsMustache to Rhino scripts through one render function, which passes the template and
 * any rendering context object to adaptee.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsMustache
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.annotations.JSFunction

/**
 * AppScript exposure of AsMustache.
 */
class RhinoAsMustache : AsScriptableObject<AsMustache>() {

	override fun createAdaptee(): AsMustache {
		return AsMustache()
	}

	override fun jsConstructor() {

	}

	/**
	 * Both arguments may be null, and so may the result.
	 */
	@JSFunction fun render(mustacheTemplateToRender: String?, renderingContext: Any?): String? {
		return adaptee.render(mustacheTemplateToRender, renderingContext)
	}
}
