/*
 * Singleton cache result that stands for no value. It reports null and neither object nor string,
 * and its string, object, binary, file and uri accessors all return null.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult

object NullCacheResult : AsCacheResult {

    override fun string(): Nothing? {
        return null
    }

    override fun isObject(): Boolean {
        return false
    }

    override fun isString(): Boolean {
        return false
    }

    override fun `object`(): Nothing? {
        return null
    }

    override fun isNull(): Boolean {
        return true
    }

    override fun binary(): Nothing? {
        return null
    }

    override fun file(): Nothing? {
        return null
    }

    override fun uri(): Nothing? {
        return null
    }

    /**
     * Prints only the class name, since there is no content to show.
     */
    override fun toString(): String {
        return javaClass.simpleName
    }
}
