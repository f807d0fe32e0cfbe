/*
 * Exposes an AsDatabase to scripts. Scripts get name and url getters, listeners on documents and
 * fp types, attachment saving, raw requests, and document, view, list and replicate operations.
 * The query-style operations let a script omit the params object. For those,
 * getParamsAndAsFunction sorts the trailing arguments into a params map and a callback before the
 * adaptee is called. Each add-listener call returns a String id that the script must keep to
 * remove that listener later.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.context.AsDatabase
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsDatabase : AsScriptableObject<AsDatabase>() {
    override fun createAdaptee() = AsDatabase()

    @JSGetter
    @Suppress("UNUSED")
    fun getName() = adaptee.name

    @JSGetter
    @Suppress("UNUSED")
    fun getUrl() = adaptee.url

    @JSFunction
    @Suppress("UNUSED")
    fun addDocListener(docIdToListen: String?, jsListenerFunction: Function?): String? {
        // The returned id is what removeDocListener expects. Dropping it leaves no way to remove
        // this one listener.
        return adaptee.addDocListener(docIdToListen, toAsFunction(jsListenerFunction))
    }

    @JSFunction
    @Suppress("UNUSED")
    fun removeDocListener(docListenerId: String?) {
        adaptee.removeDocListener(docListenerId)
    }

    @JSFunction
    @Suppress("UNUSED")
    fun addFpTypeListener(fpTypeToListen: String?, jsListenerFunction: Function?): String? {
        return adaptee.addFpTypeListener(fpTypeToListen, toAsFunction(jsListenerFunction))
    }

    @JSFunction
    @Suppress("UNUSED")
    fun removeFpTypeListener(fpTypeListenerId: String?) {
        adaptee.removeFpTypeListener(fpTypeListenerId)
    }

    @JSFunction
    @Suppress("UNUSED")
    fun saveAttachment(docData: NativeObject?, attachmentData: NativeObject?, callBackFunction: Function?) {
        adaptee.saveAttachment(docData as Map<*, *>?, attachmentData as Map<*, *>?, toAsFunction(callBackFunction))
    }

    @JSFunction
    @Suppress("UNUSED")
    fun request(requestParams: Any?, callBackFunction: Function?) {
        // requestParams is passed as Any? with no cast, unlike the map arguments elsewhere, so the
        // adaptee decides which shapes it accepts.
        adaptee.request(requestParams, toAsFunction(callBackFunction))
    }

    @JSFunction
    @Suppress("UNUSED")
    fun get(docId: String?, paramsOrCallBack: Any?, possibleCallBack: Any?) {
        // Both db.get(id, fn) and db.get(id, params, fn) work. See getParamsAndAsFunction for how
        // the two trailing arguments are sorted.
        val (jsQueryParams, callBackFunction) = getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        adaptee.get(docId, jsQueryParams, callBackFunction)
    }

    @JSFunction
    @Suppress("UNUSED")
    fun insert(document: NativeObject?, paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (jsQueryParams, callBackFunction) = getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        // The document is cast unchecked to Map<String, Any?>, and a null document passes through
        // as null.
        adaptee.insert(document as Map<String, Any?>?, jsQueryParams, callBackFunction)
    }

    @JSFunction
    @Suppress("UNUSED")
    fun destroy(docId: String?, paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (jsQueryParams, callBackFunction) = getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        adaptee.destroy(docId, jsQueryParams, callBackFunction)
    }

    @JSFunction
    @Suppress("UNUSED")
    fun view(designDocName: String?, viewName: String?, paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (jsQueryParams, callBackFunction) = getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        adaptee.view(designDocName, viewName, jsQueryParams, callBackFunction)
    }

    @JSFunction
    @Suppress("UNUSED")
    fun list(designDocName: String?, viewName: String?, listFuncName: String?, paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (jsQueryParams, callBackFunction) = getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        adaptee.list(designDocName, viewName, listFuncName, jsQueryParams, callBackFunction)
    }

    /**
     * The pair is params and callback; they are passed on in that order.
     */
    @JSFunction
    @Suppress("UNUSED")
    fun replicate(paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (replicationParams, callBackFunction) = getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        adaptee.replicate(replicationParams, callBackFunction)
    }

    /**
     * Kept callable from script despite the deprecation. Listeners added here are removed through
     * removeEventListener with the returned id, not through removeDocListener.
     */
    @Deprecated("")
    @JSFunction
    @Suppress("UNUSED")
    fun addEventListener(event: String?, function: Function?): String? {
        return adaptee.addEventListener(event, toAsFunction(function))
    }

    @Deprecated("")
    @JSFunction
    @Suppress("UNUSED")
    fun removeEventListener(listenerId: String?) {
        adaptee.removeEventListener(listenerId)
    }

    @Deprecated("")
    @JSFunction
    @Suppress("UNUSED")
    fun removeAllEventListeners() {
        adaptee.removeAllEventListeners()
    }

    override fun jsConstructor() {
    }

    /**
     * Resolves the optional params argument. For list(d, v, f, {limit: 5}, fn), the NativeObject
     * is a Map, so params becomes that map and fn is the callback. For list(d, v, f, fn), params
     * is null and fn is the callback. For list(d, v, f), nothing matches, so params is null and
     * the callback is AsFunction.Empty.
     */
    private fun getParamsAndAsFunction(paramsOrCallBack: Any?, possibleCallBack: Any?): Pair<Map<*,*>?, AsFunction> {
        val jsQueryParams: Map<*, *>?
        val callBackFunction: AsFunction
        // Map is checked before Function, so a params object is never taken for the callback.
        when (paramsOrCallBack) {
            is Map<*, *> -> {
                jsQueryParams = paramsOrCallBack
                // A second argument that is not a Function is ignored and null goes to
                // toAsFunction. The params are kept either way.
                callBackFunction = toAsFunction(if (possibleCallBack is Function) possibleCallBack else null)
            }
            is Function -> {
                jsQueryParams = null
                callBackFunction = toAsFunction(paramsOrCallBack)
            }
            else -> {
                jsQueryParams = null
                // When the first trailing argument is neither a map nor a function, any second
                // argument is discarded, and the adaptee always gets a non-null AsFunction.
                callBackFunction = AsFunction.Empty
            }
        }
        return Pair(jsQueryParams, callBackFunction)
    }
}
