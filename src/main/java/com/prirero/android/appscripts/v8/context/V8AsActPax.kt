/*
 * Exposes an AsActPax to V8 scripts: each member forwards to the default body in
 * AsActPaxCommonAdapter, with V8Function as the callback type, and the class itself adds only
 * Rhino's JSFunction marks. The adaptee comes from that shared adapter's createAdaptee.
 */
package com.prirero.android.appscripts.v8.context

import com.eclipsesource.v8.V8Function
import com.prirero.android.appscripts.common.context.AsActPaxCommonAdapter
import com.prirero.android.appscripts.core.context.AsActPax
import com.prirero.android.appscripts.v8.V8JsObjectAdapter

import org.mozilla.javascript.annotations.JSFunction

class V8AsActPax: V8JsObjectAdapter<AsActPax>(), AsActPaxCommonAdapter<V8Function> {

    /**
     * The qualified super call selects AsActPaxCommonAdapter's body; every override below follows
     * the same pattern.
     */
    override fun createAdaptee() = super<AsActPaxCommonAdapter>.createAdaptee()

    @JSFunction
    override fun toObject() = super<AsActPaxCommonAdapter>.toObject()

    @JSFunction
    override fun get(prop: String?) = super<AsActPaxCommonAdapter>.get(prop)

    @JSFunction
    override fun addEventListener(event: String?, function: V8Function?) = super<AsActPaxCommonAdapter>.addEventListener(event, function)

    /**
     * Remove an event listener
     *
     * @param listenerId is the value returned from addEventListener
     */
    @JSFunction
    override fun removeEventListener(listenerId: String?) = super<AsActPaxCommonAdapter>.removeEventListener(listenerId)

    /**
     * Remove all event listeners
     */
    @JSFunction
    override fun removeAllEventListeners() = super<AsActPaxCommonAdapter>.removeAllEventListeners()
}
