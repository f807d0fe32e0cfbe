/*
 * Exposes AsLocalNotifications to Rhino scripts through three JSFunction methods. Each passes its
 * arguments unchanged to adaptee and returns nothing.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsLocalNotifications
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

/**
 * AppScript exposure of AsLocalNotifications.
 */
class RhinoAsLocalNotifications : AsScriptableObject<AsLocalNotifications>() {

	override fun createAdaptee(): AsLocalNotifications {
		return AsLocalNotifications()
	}

	override fun jsConstructor() {

	}

	/**
	 * presentNow and displayNotification take the same NativeObject of notification info. Any
	 * difference between them lies in AsLocalNotifications.
	 */
	@JSFunction fun presentNow(nativeNotificationInfo: NativeObject?): Unit = adaptee.presentNow(nativeNotificationInfo)

	@JSFunction fun displayNotification(nativeNotificationInfo: NativeObject?): Unit = adaptee.displayNotification(nativeNotificationInfo)

	@JSFunction fun dismissNotification(id: String?): Unit = adaptee.dismissNotification(id)

}
