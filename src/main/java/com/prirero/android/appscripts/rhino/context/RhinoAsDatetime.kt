/*
 * Gives scripts the timezone and two conversions, format and convert, from AsDatetime. All
 * arguments are passed as Any? without conversion, so the core class decides how to read script
 * numbers, strings or dates.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsDatetime
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsDatetime : AsScriptableObject<AsDatetime>() {
    override fun createAdaptee() = AsDatetime()

    @JSGetter
    @Suppress("UNUSED")
    fun getTimezone() = adaptee.timezone

    @JSFunction
    @Suppress("UNUSED")
    fun format(date: Any?, type: Any?, format: Any?, timezone: Any?): String? {
        // Returns a nullable String straight from the adaptee, so a script may receive null.
        return adaptee.format(date, type, format, timezone)
    }

    @JSFunction
    @Suppress("UNUSED")
    fun convert(value: Any?, type: Any?, timezone: Any?): Long? {
        // A Long? result reaches the script as a Java Long, or as null when the adaptee returns
        // none.
        return adaptee.convert(value, type, timezone)
    }

    override fun jsConstructor() {
    }
}
