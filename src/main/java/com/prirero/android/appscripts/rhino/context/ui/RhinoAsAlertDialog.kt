/*
 * Lets scripts show and dismiss an AsAlertDialog created by createAdaptee.
 */
package com.prirero.android.appscripts.rhino.context.ui

import com.prirero.android.appscripts.core.context.ui.AsAlertDialog
import com.prirero.android.appscripts.rhino.AsScriptableObject

import org.mozilla.javascript.annotations.JSFunction

class RhinoAsAlertDialog : AsScriptableObject<AsAlertDialog>() {
    override fun createAdaptee(): AsAlertDialog = AsAlertDialog()

    override fun jsConstructor() {}

    @JSFunction
    fun show() {
        adaptee.show()
    }

    @JSFunction
    fun dismiss() {
        adaptee.dismiss()
    }

    /**
     * This has no JSFunction annotation, so it is for host Kotlin code. The map is passed
     * unchanged to the adaptee.
     */
    fun initializeDialog(dialogData: Map<*, *>) = adaptee.initializeDialog(dialogData)
}
