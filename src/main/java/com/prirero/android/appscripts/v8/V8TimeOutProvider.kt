/*
 * Specialises the shared TimeOutProvider for V8 functions without adding behaviour, tied to the
 * given engine.
 */
package com.prirero.android.appscripts.v8

import com.eclipsesource.v8.V8Function
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.rhino.TimeOutProvider

class V8TimeOutProvider(jsEngine: JsEngine<V8Function, *>): TimeOutProvider<V8Function>(jsEngine)
