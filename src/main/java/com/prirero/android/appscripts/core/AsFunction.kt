/*
 * Defines a vararg callable for script callbacks; Empty always returns null.
 */
package com.prirero.android.appscripts.core

import java8.lang.FunctionalInterface

@FunctionalInterface
interface AsFunction {

    fun call(vararg params: Any): Any?

    object Empty : AsFunction {
        override fun call(vararg params: Any): Any? {
            return null
        }
    }
}
