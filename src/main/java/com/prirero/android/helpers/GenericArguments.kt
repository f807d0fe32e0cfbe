package com.prirero.android.helpers

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The class of the first actual type argument given to this class's nearest generic superclass;
 * e.g. for `class RhinoAsLock : AsScriptableObject<AsLock>` it is `AsLock`.
 */
fun Class<*>.getClassGenericArgument(): Class<*> {
    var clazz: Class<*>? = this
    // Walks up to Object, and the first parameterized superclass wins. E.g. for C extends B and B
    // extends A<String>, C gives String.
    while (clazz != null && clazz != Any::class.java) {
        val superType = clazz.genericSuperclass
        if (superType is ParameterizedType) {
            // Only the first argument is used; further arguments are ignored.
            return toClass(superType.actualTypeArguments[0])
        }
        clazz = clazz.superclass
    }
    throw IllegalStateException("$this has no generic superclass")
}

/**
 * The first actual type argument of this object's generic superclass.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any.getClassGenericArgument(): Class<T> = javaClass.getClassGenericArgument() as Class<T>

/**
 * The first actual type argument of the object's generic superclass.
 */
@JvmName("getClassGenericArgumentOf")
fun getClassGenericArgument(obj: Any): Class<*> = obj.javaClass.getClassGenericArgument()

/**
 * A parameterized argument gives its raw class, e.g. List<String> gives List. A type variable or
 * wildcard throws.
 */
private fun toClass(type: Type): Class<*> = when (type) {
    is Class<*> -> type
    is ParameterizedType -> type.rawType as Class<*>
    else -> throw IllegalStateException("$type is not a class")
}
