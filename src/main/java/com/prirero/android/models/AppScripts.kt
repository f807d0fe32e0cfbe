/*
 * Holds a JavaScript source tree taken from a document and serves script text by slash-separated
 * path. setSources removes bookkeeping keys and records the revision. If a tree was already
 * loaded, it runs unload scripts and clears the module cache first. It then installs the new tree
 * and runs load scripts. getJsSourceCode walks nested maps by path segment, and
 * getJsSourceForRequire prefixes scripts outside "lib" with an exports assignment.
 */
package com.prirero.android.models

import com.google.common.base.Strings
import com.prirero.android.PrireRoApplication
import com.prirero.android.appscripts.core.AsExecutor
import com.prirero.android.appscripts.core.AsGlobalEventHandlers
import com.prirero.android.helpers.CouchTyper
import com.prirero.android.utils.PrireRoLog
import java.io.IOException
import java.util.concurrent.ExecutionException

object AppScripts {

    private val mApp = PrireRoApplication.getInstance()


    private val TAG = AppScripts::class.java.getSimpleName()
    private val MODULE_EXPORTS_PREFIX = "module.exports = "

    /**
     * Null means no tree is loaded, and the map getters then return null.
     */
    private var sources: Map<String, Any>? = null
    private var currentRevision: String? = null

    val instance: AppScripts get() = AppScripts

    val lib: Map<String, Any>?
        get() = if (sources == null) null else CouchTyper.toNullableMap(sources!!["lib"])

    fun appScriptsEnabled(): Boolean {
        return mApp.getActiveEvent() != null && mApp.getActiveEvent().eventManifest.appScripts != null
    }

    /**
     * @param appScriptsDoc the contents of the javascript tree
     */
    @Throws(ExecutionException::class)
    fun setSources(appScriptsDoc: MutableMap<String, Any>) {
        // these are irelevant keys (not part of the javascript tree)
        appScriptsDoc.remove("_id")
        appScriptsDoc.remove("fp_owner")
        appScriptsDoc.remove("fp_repl_priority")

        // Taking "_rev" out keeps it out of the tree, so it cannot be reached as a namespace.
        currentRevision = CouchTyper.toString(appScriptsDoc.remove("_rev"))

        // Unload handlers run before the assignment below, so they run while the previous tree is
        // still installed.
        if (sources != null) {
            AsGlobalEventHandlers().executeOnUnloadScripts() // run the scripts of the previous rev
            AsExecutor.getInstance().cleanJsScriptsCache() // clear the modules cache
        }

        sources = appScriptsDoc

        // Runs after the assignment, so load scripts see the new tree.
        AsGlobalEventHandlers().executeOnLoadScripts() // run 'on load' scripts for current rev
    }

    // Drops the sources without running the `onUnload` event
    fun initValues() {
        sources = null
    }

    fun getValue(key: String): Map<String, Any>? {
        return when {
            sources == null -> null
            else -> CouchTyper.toNullableMap(sources!![key])
        }
    }

    fun getSources(): Map<String, Any>? {
        return sources
    }

    @Throws(IOException::class)
    fun getJsSourceCode(jsPath: String?): String {
        // Validate input
        if (jsPath == null || jsPath.isEmpty()) {
            throw IOException("Js path for require() must be specified, but found: " + jsPath)
        }

        // Static search of the scripts tree
        val jsNamespaces = jsPath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var node: Any? = sources
        val jsSourceCode: String

        try {
            for (namespace in jsNamespaces) {
                // A segment reached through a non-map value, or a path ending on a non-string,
                // fails here or at the cast below, and the failure surfaces as an IOException.
                node = (node as Map<String, Any>)[namespace]
            }
            if (node == null) {
                throw NullPointerException("Missing leaf")
            }
            jsSourceCode = node as String
        } catch (cce: ClassCastException) {
            val noJsSourceFoundMsg = "No js source found in `appscripts` document for path: " + jsPath
            // Missing locale scripts are not logged, but the exception is still thrown to the
            // caller.
            if (!jsPath.startsWith("lib/locale/")) {
                PrireRoLog.w(TAG, noJsSourceFoundMsg, cce)
            }
            throw IOException(noJsSourceFoundMsg, cce)
        } catch (npe: NullPointerException) {
            val noJsSourceFoundMsg = "No js source found in `appscripts` document for path: " + jsPath
            if (!jsPath.startsWith("lib/locale/")) {
                PrireRoLog.w(TAG, noJsSourceFoundMsg, npe)
            }
            throw IOException(noJsSourceFoundMsg, npe)
        }

        return jsSourceCode
    }

    /**
     * Returns an empty string when no revision has been recorded.
     */
    fun getCurrentRevision(): String {
        return Strings.nullToEmpty(currentRevision)
    }

    @Throws(IOException::class)
    fun getJsSourceForRequire(moduleId: String): String {
        val sourceOfRequiredJsScript = getJsSourceCode(moduleId)

        // For example, "handlers/init" gets the "module.exports = " prefix, while "lib/util" is
        // returned unchanged.
        return if (!isTopLevelAppScriptFunction(moduleId)) {
            sourceOfRequiredJsScript
        } else {
            MODULE_EXPORTS_PREFIX + sourceOfRequiredJsScript
        }
    }

    private fun isTopLevelAppScriptFunction(moduleId: String): Boolean {
        // This is a prefix test, so "library/x" also counts as library code.
        return !moduleId.startsWith("lib")
    }
}
