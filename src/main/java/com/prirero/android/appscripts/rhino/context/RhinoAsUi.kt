/*
 * Exposes core UI actions to Rhino scripts: navigation queries, sharing, URL dispatch, alerts and
 * the system browser. Each method forwards to the core object. getNav and alert cast the returned
 * objects back to their Rhino wrapper classes so that scripts receive scriptable objects.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsUi
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.appscripts.rhino.context.ui.RhinoAsAlertDialog
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import java.io.IOException
import java.lang.reflect.InvocationTargetException

class RhinoAsUi : AsScriptableObject<AsUi>() {
    override fun createAdaptee() = AsUi()

    override fun jsConstructor() {}

    /** @see AsUi.isNavAdded */
    @JSFunction
    fun isNavAdded(navId: String?) = adaptee.isNavAdded(navId)

    /** @see AsUi.isNavDisplayed */
    @JSFunction
    fun isNavDisplayed(navId: String?) = adaptee.isNavDisplayed(navId)

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getNav(navId: String?): RhinoAsNav = adaptee.getNav(navId) as RhinoAsNav

    /** @see AsUi.shareText */
    @JSFunction
    fun shareText(textToShare: String?, emailOptions: NativeObject?) {
        // Arguments pass through unconverted, including the Rhino NativeObject options.
        adaptee.shareText(textToShare, emailOptions)
    }

    /** @see AsUi.shareBinary */
    @JSFunction
    @Throws(IOException::class)
    fun shareBinary(fileUri: String?, emailOptions: NativeObject?) {
        adaptee.shareBinary(fileUri, emailOptions)
    }

    /** @see AsUi.dispatchURL */
    @JSFunction
    fun dispatchURL(urlOrAction: Any?) {
        adaptee.dispatchURL(urlOrAction)
    }

    /** @see AsUi.alert */
    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun alert(dialogData: NativeObject?): RhinoAsAlertDialog? {
        // As with getNav, the result is cast to the Rhino dialog wrapper so the script can work
        // with the returned dialog.
        return adaptee.alert(dialogData) as RhinoAsAlertDialog
    }

    /** @see AsUi.presentSystemBrowser */
    @JSFunction
    fun presentSystemBrowser(url: Any?) {
        adaptee.presentSystemBrowser(url)
    }
}
