package com.prirero.android.appscripts.rhino.utils;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSStaticFunction;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A class whose static {@link JSStaticFunction} methods become global functions of a scope (as
 * setTimeout and clearTimeout).
 */
public interface ScopeFunctionsProvider {

    /**
     * Defines each static method of the class annotated with {@link JSStaticFunction} as a function
     * of the scope, under the method's name.
     */
    static void register(ScriptableObject scope, Class<?> providerClass) {
        // A set because one name defines one function: annotated overloads yield a single entry.
        // Insertion order follows getMethods.
        Set<String> functionNames = new LinkedHashSet<>();
        for (Method method : providerClass.getMethods()) {
            if (method.isAnnotationPresent(JSStaticFunction.class)) {
                functionNames.add(method.getName());
            }
        }
        // DONTENUM keeps these functions out of for-in enumeration over the scope.
        scope.defineFunctionProperties(functionNames.toArray(new String[0]), providerClass, ScriptableObject.DONTENUM);
    }
}
