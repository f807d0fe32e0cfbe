/*
 * Holds the JsObject an adapter exposes; the setter is visible for tests.
 */
package com.prirero.android.appscripts.core

import android.support.annotation.VisibleForTesting

import com.prirero.android.appscripts.core.context.JsObject

interface JsObjectAdapter<T : JsObject> {

    @set:VisibleForTesting
    var adaptee: T
}
