/*
 * Exposes an event-listener API and property reads to Rhino scripts, with each @JSFunction
 * forwarding to the default implementations in AsActPaxCommonAdapter, typed on Rhino's Function. A
 * script registers a Function with addEventListener and gets a String id back, which it later
 * passes to removeEventListener. removeAllEventListeners needs no id.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsActPaxCommonAdapter
import com.prirero.android.appscripts.core.context.AsActPax
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsActPax : AsScriptableObject<AsActPax>(), AsActPaxCommonAdapter<Function> {
    /**
     * The adaptee comes from the inherited implementation, whereas the other wrappers here
     * construct their core object directly.
     */
    override fun createAdaptee() = super.createAdaptee()

    @JSFunction
    @Suppress("UNUSED")
    override fun addEventListener(event: String?, function: Function?): String? {
        return super.addEventListener(event, function)
    }

    @JSFunction
    @Suppress("UNUSED")
    override fun removeEventListener(listenerId: String?) {
        super.removeEventListener(listenerId)
    }

    @JSFunction
    @Suppress("UNUSED")
    override fun removeAllEventListeners() {
        super.removeAllEventListeners()
    }

    @JSFunction
    @Suppress("UNUSED")
    override fun get(prop: String?): Any? {
        // The qualified super call runs AsActPaxCommonAdapter's get, not one reached through
        // AsScriptableObject.
        return super<AsActPaxCommonAdapter>.get(prop)
    }

    @JSFunction
    @Suppress("UNUSED")
    override fun toObject(): Any? {
        return super.toObject()
    }

    /**
     * Empty: constructing this object from script adds no setup beyond what the base class does.
     */
    override fun jsConstructor() {
    }
}
