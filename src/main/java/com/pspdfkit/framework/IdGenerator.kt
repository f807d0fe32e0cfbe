/*
 * Declares a source of string IDs, which UuidGenerator implements.
 */
package com.pspdfkit.framework

internal interface IdGenerator {
    fun generateId(): String
}
