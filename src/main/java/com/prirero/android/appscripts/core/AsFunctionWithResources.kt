/*
 * Adds freeResources so callers can release what a function holds.
 */
package com.prirero.android.appscripts.core

interface AsFunctionWithResources : AsFunction {

    fun freeResources()

}
