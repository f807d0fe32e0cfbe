/*
 * Creates V8 adapter objects reflectively via Class.newInstance, which needs an accessible
 * no-argument constructor and otherwise throws the declared exceptions.
 */
package com.prirero.android.appscripts.v8.utils

import com.prirero.android.appscripts.core.utils.AsObjectFactory
import com.prirero.android.appscripts.v8.V8JsObjectAdapter

object V8AsObjectFactory: AsObjectFactory<V8JsObjectAdapter<*>> {
    
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun <T: V8JsObjectAdapter<*>> newObject(jsAdapterClass: Class<T>): T = jsAdapterClass.newInstance()
}
