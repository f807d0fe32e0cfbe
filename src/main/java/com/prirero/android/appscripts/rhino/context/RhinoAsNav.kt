/*
 * Exposes AsNav to Rhino scripts as two read-only properties, visibility and the navigation
 * document map, both read from adaptee.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsNav
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.fragments.NavFragment
import org.mozilla.javascript.annotations.JSGetter

/**
 * AppScript exposure of AsNav.
 */
class RhinoAsNav : AsScriptableObject<AsNav>() {

	override fun createAdaptee(): AsNav {
		return AsNav()
	}

	override fun jsConstructor() {

	}

	@get:JSGetter val isVisible: Boolean
		get() = adaptee.isVisible

	@get:JSGetter val navDoc: Map<*, *>?
		get() = adaptee.navDoc

	/**
	 * This method has no JSFunction annotation, so it lets Kotlin code hand AsNav its NavFragment
	 * rather than being called from scripts.
	 */
	fun initialize(navFragment: NavFragment<*, *>?) {
		adaptee.initialize(navFragment)
	}
}
