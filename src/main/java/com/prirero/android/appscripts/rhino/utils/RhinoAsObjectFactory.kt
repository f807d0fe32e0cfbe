/*
 * Creates instances of AsScriptableObject subclasses as JavaScript objects in the Rhino scope held
 * by RhinoAsExecutor. Before building an object, newObject makes sure the Java class is registered
 * with ScriptableObject.defineClass in that top-level scope, at most once per scope, and records
 * this in a shared weak map guarded by a lock. The object is then built through the current
 * Context by calling the constructor named after the class's simple name.
 */
package com.prirero.android.appscripts.rhino.utils

import com.prirero.android.appscripts.core.utils.AsObjectFactory
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.appscripts.rhino.RhinoAsExecutor
import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.WeakHashMap

object RhinoAsObjectFactory: AsObjectFactory<AsScriptableObject<*>> {

    /**
     * Keys are top-level scopes held weakly, so a scope no longer referenced elsewhere drops its
     * list of registered classes.
     */
    private val perScopeRegisteredToExposeJavaClasses = WeakHashMap<Scriptable, ArrayList<Class<out AsScriptableObject<*>>>>()

    @Throws(IllegalAccessException::class, InvocationTargetException::class, InstantiationException::class)
    override fun <T: AsScriptableObject<*>> newObject(asClass: Class<T>): T {
        val topScope = getTopLevelScope()
        val context = getCurrentContext()

        // The lookup, the defineClass call and the list update run under one lock, so two threads
        // cannot both define the same class in one scope.
        synchronized(perScopeRegisteredToExposeJavaClasses) {
            var exposedClasses = perScopeRegisteredToExposeJavaClasses[topScope]
            if (exposedClasses == null) {
                exposedClasses = ArrayList<Class<out AsScriptableObject<*>>>()
                perScopeRegisteredToExposeJavaClasses.put(topScope, exposedClasses)
            }
            if (!exposedClasses.contains(asClass)) {
                ScriptableObject.defineClass(topScope, asClass)
                exposedClasses.add(asClass)
            }
        }

        val newAsObjectDescendant = createNewJsObjectFromJavaClass(asClass, topScope, context)
        return newAsObjectDescendant
    }

    private fun <T : AsScriptableObject<*>> createNewJsObjectFromJavaClass(asClass: Class<T>, topScope: Scriptable, context: Context): T {
        //constructor function is also added to top scope by defineClass
        val scriptable = context.newObject(topScope, asClass.simpleName)

        return scriptable as T
    }

    private fun getCurrentContext(): Context {
        return RhinoAsExecutor.getInstance().context
    }

    private fun getTopLevelScope(): Scriptable {
        return RhinoAsExecutor.getInstance().scope
    }

}
