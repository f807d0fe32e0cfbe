/*
 * Exposes AsLock to Rhino scripts. Every member is a JSFunction, so even the state flags are read
 * as calls such as isLockSet() rather than as properties.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsLock
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsLock : AsScriptableObject<AsLock>() {

	override fun createAdaptee(): AsLock {
		return AsLock()
	}

	override fun jsConstructor() {

	}

	@JSFunction fun isLockEnabled(): Boolean = adaptee.isLockEnabled

	@JSFunction fun isLockSet(): Boolean = adaptee.isLockSet

	@JSFunction fun isLockScreenShown(): Boolean = adaptee.isLockScreenShown

	/**
	 * With an expression body, the script receives whatever AsLock.setNewLock returns. The
	 * callback is wrapped by toAsFunction first, as it is in lock.
	 */
	@JSFunction fun setNewLock(callBackFunction: Function?) = adaptee.setNewLock(callBackFunction.toAsFunction())

	@JSFunction fun lock(callBackFunction: Function?) = adaptee.lock(callBackFunction.toAsFunction())

	@JSFunction fun remainingAttempts(): Int = adaptee.remainingAttempts()
}
