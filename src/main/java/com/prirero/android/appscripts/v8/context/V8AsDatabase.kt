package com.prirero.android.appscripts.v8.context

import com.eclipsesource.v8.V8Function
import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.context.AsDatabase
import com.prirero.android.appscripts.v8.V8JsObjectAdapter

import java.nio.charset.CharacterCodingException

/**
 * Database binding for V8. Every overload without a callback passes AsFunction.Empty, and every
 * overload with a nullable callback swaps null for Empty, so the adaptee never gets a null
 * callback.
 */
class V8AsDatabase : V8JsObjectAdapter<AsDatabase>() {
    /**
     * Unlike the sibling adapters, this one has no common adapter and creates AsDatabase directly.
     */
    override fun createAdaptee() = AsDatabase()

    /**
     * Get the name of the database.

     * @return the db name
     */
    fun getName(): String? {
        return adaptee.name
    }

    /**
     * Get the url of the database.

     * @return the url for the db.
     */
    @Throws(CharacterCodingException::class)
    fun getUrl(): String? {
        return adaptee.url
    }

    /**
     * Add a listener for couchDB doc events.

     * @param docIdToListen the doc id to listen for.
     * *
     * @param jsListenerFunction the js callback function.
     * *
     * @return the listener id.
     */
    fun addDocListener(docIdToListen: String?, jsListenerFunction: V8Function?): String? {
        // The V8 function is turned into an AsFunction before it reaches the adaptee, which only
        // deals in AsFunction.
        return adaptee.addDocListener(docIdToListen, jsListenerFunction.toAsFunction())
    }

    /**
     * Remove the doc listener using the listener id.

     * @param docListenerId the doc listener id.
     */
    fun removeDocListener(docListenerId: String?) {
        adaptee.removeDocListener(docListenerId)
    }

    /**
     * Add a listener for the designated fanpage document by type.

     * @param fpTypeToListen the type of fanpage document to listen for.
     * *
     * @param jsListenerFunction the js callback function.
     * *
     * @return the listener id.
     */
    fun addFpTypeListener(fpTypeToListen: String?, jsListenerFunction: V8Function?): String? {
        return adaptee.addFpTypeListener(fpTypeToListen, jsListenerFunction.toAsFunction())
    }

    /**
     * Remove the types listener using the listener id.

     * @param fpTypeListenerId the type listener id.
     */
    fun removeFpTypeListener(fpTypeListenerId: String?) {
        adaptee.removeFpTypeListener(fpTypeListenerId)
    }

    /**
     * Save an attachment for a doc.

     * @param docData the doc.
     * *
     * @param attachmentData the attachment data.
     * *
     * @param callBackFunction the js callback function.
     */
    fun saveAttachment(docData: Map<*, *>?, attachmentData: Map<*, *>?, callBackFunction: V8Function?) {
        adaptee.saveAttachment(docData, attachmentData, callBackFunction.toAsFunction())
    }

    /**
     * Pass raw json to the asserver.

     * @param requestParams the request params.
     * *
     * @param callBackFunction the callback function.
     */
    fun request(requestParams: Any?, callBackFunction: V8Function?) {
        adaptee.request(requestParams, callBackFunction.toAsFunction())
    }

    /**
     * Get a doc by id without a callback.

     * @param docId the doc id.
     * *
     * @param jsQueryParams the query params.
     */
    fun get(docId: String?, jsQueryParams: Map<*, *>?) {
        // With no callback the result of the fetch is dropped and errors go unreported to the
        // script.
        adaptee.get(docId, jsQueryParams, AsFunction.Empty)
    }

    /**
     * Get a doc by id with no query params

     * @param docId the doc id.
     * *
     * @param callBack the javascript function to provide the doc to.
     * *
     * `callBack(err, doc)` is called with any error, else doc json.
     */
    fun get(docId: String?, callBack: AsFunction?) {
        // Query params are null in this overload, not an empty map.
        adaptee.get(docId, null, callBack ?: AsFunction.Empty)
    }

    /**
     * Get a doc by id with query params

     * @param docId the doc id.
     * *
     * @param jsQueryParams params to pass query params.
     * *
     * @param callBack the javascript function to provide the doc to.
     * *
     * `callBack(err, doc)` is called with any error, else doc json.
     */
    fun get(docId: String?, jsQueryParams: Map<*, *>?, callBack: AsFunction?) {
        adaptee.get(docId, jsQueryParams, callBack ?: AsFunction.Empty)
    }

    /**
     * Insert a doc with the dbEntity query params, without a callback.

     * @param document the doc.
     * *
     * @param jsQueryParams the query params.
     */
    fun insert(document: Map<*, *>?, jsQueryParams: Map<*, *>?) {
        // The insert still runs; only its outcome is dropped.
        adaptee.insert(document, jsQueryParams, AsFunction.Empty)
    }

    /**
     * Insert a doc without query params.

     * @param document the doc.
     * *
     * @param callBackFunction the callback function.
     * *
     * `callBack(err, doc)` is called with any error, else doc json.
     */
    fun insert(document: Map<*, *>?, callBackFunction: AsFunction?) {
        // Passes null query params, as the two-argument get and destroy do.
        adaptee.insert(document, null, callBackFunction ?: AsFunction.Empty)
    }

    /**
     * Insert a doc with query params.

     * @param document the doc.
     * *
     * @param jsQueryParams the insert params.
     * *
     * @param callBackFunction the callback function.
     * *
     * `callBack(err, doc)` is called with any error, else doc json.
     */
    fun insert(document: Map<*, *>?, jsQueryParams: Map<*, *>?, callBackFunction: AsFunction?) {
        adaptee.insert(document, jsQueryParams, callBackFunction ?: AsFunction.Empty)
    }

    /**
     * Destroy a document with query params, without a callback.

     * @param docId the doc id.
     * *
     * @param jsQueryParams the query params.
     */
    fun destroy(docId: String?, jsQueryParams: Map<*, *>?) {
        // The destroy still runs; only its outcome is dropped.
        adaptee.destroy(docId, jsQueryParams, AsFunction.Empty)
    }

    /**
     * Destroy a document without query params.

     * @param docId the doc id to destroy.
     * *
     * @param callBackFunction the callback function.
     * *
     * `callBack(err, doc)` is called with any error, else doc json.
     */
    fun destroy(docId: String?, callBackFunction: AsFunction?) {
        adaptee.destroy(docId, null, callBackFunction ?: AsFunction.Empty)
    }

    /**
     * Destroy a doc with query params.

     * @param docId the doc id.
     * *
     * @param jsQueryParams the query params.
     * *
     * @param callBackFunction the callback function.
     * *
     * `callBack(err, doc)` is called with any error, else doc json.
     */
    fun destroy(docId: String?, jsQueryParams: Map<*, *>?, callBackFunction: AsFunction?) {
        adaptee.destroy(docId, jsQueryParams, callBackFunction ?: AsFunction.Empty)
    }

    /**
     * Query a view without a callback.

     * @param designDocName the design document name.
     * *
     * @param viewName the view name.
     * *
     * @param jsQueryParams the query params.
     */
    fun view(designDocName: String?, viewName: String?, jsQueryParams: Map<*, *>?) {
        // View results are dropped when no callback is given.
        adaptee.view(designDocName, viewName, jsQueryParams, AsFunction.Empty)
    }

    /**
     * Query a view.

     * @param designDocName the design document name.
     * *
     * @param viewName the view name.
     * *
     * @param callBackFunction the callback function.
     * *
     * `callBack(err, viewresults)` is called with any error, else view results json.
     */
    fun view(designDocName: String?, viewName: String?, callBackFunction: AsFunction?) {
        adaptee.view(designDocName, viewName, null, callBackFunction ?: AsFunction.Empty)
    }

    /**
     * Query a view.

     * @param designDocName the design document name.
     * *
     * @param viewName the view name.
     * *
     * @param jsQueryParams the query params.
     * *
     * @param callBackFunction the callback function.
     * *
     * `callBack(err, viewresults)` is called with any error, else view results json.
     */
    fun view(designDocName: String?, viewName: String?, jsQueryParams: Map<*, *>?, callBackFunction: AsFunction?) {
        adaptee.view(designDocName, viewName, jsQueryParams, callBackFunction ?: AsFunction.Empty)
    }

    /**
     * Queries a list function over a view; like the other fire-and-forget forms, it passes
     * AsFunction.Empty.
     */
    fun list(designDocName: String?, viewName: String?, listFuncName: String?, jsQueryParams: Map<*, *>?) {
        adaptee.list(designDocName, viewName, listFuncName, jsQueryParams, AsFunction.Empty)
    }

    /**
     * Null query params and a null callback become null and AsFunction.Empty.
     */
    fun list(designDocName: String?, viewName: String?, listFuncName: String?, callBackFunction: AsFunction?) {
        adaptee.list(designDocName, viewName, listFuncName, null, callBackFunction ?: AsFunction.Empty)
    }

    /**
     * The fullest form; the shorter list overloads fill in its missing arguments.
     */
    fun list(designDocName: String?, viewName: String?, listFuncName: String?, jsQueryParams: Map<*, *>?, callBackFunction: AsFunction?) {
        adaptee.list(designDocName, viewName, listFuncName, jsQueryParams, callBackFunction ?: AsFunction.Empty)
    }

    /**
     * @param event the event to listen to. Supported events are 'change'
     * *
     * @param function the js listener function.
     * *
     * @return the listener id that can be used to remove event listeners.
     */
    @Deprecated("")
    fun addEventListener(event: String?, function: V8Function?): String? {
        // Returns the id that removeEventListener takes.
        return adaptee.addEventListener(event, function.toAsFunction())
    }

    /**
     * Remove an event listener

     * @param listenerId the id returned from addEventListener.
     */
    @Deprecated("")
    fun removeEventListener(listenerId: String?) {
        adaptee.removeEventListener(listenerId)
    }

    /**
     * Remove all event listeners
     */
    @Deprecated("")
    fun removeAllEventListeners() {
        adaptee.removeAllEventListeners()
    }
}
