package com.prirero.android.appscripts.core.context

/**
 * Marker interface for objects exposed to JavaScript.
 */
interface JsObject
