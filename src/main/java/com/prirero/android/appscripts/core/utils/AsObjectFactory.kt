/*
 * Declares a factory that builds adapter instances from their class, letting reflective
 * construction failures escape as checked exceptions.
 */
package com.prirero.android.appscripts.core.utils

import com.prirero.android.appscripts.core.JsObjectAdapter

import java.lang.reflect.InvocationTargetException

interface AsObjectFactory<A : JsObjectAdapter<*>> {
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun <T : A> newObject(jsAdapterClass: Class<T>): T
}
