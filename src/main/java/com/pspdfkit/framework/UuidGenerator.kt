/*
 * Returns a new random UUID string on each call.
 */
package com.pspdfkit.framework

import java.util.UUID

internal class UuidGenerator: IdGenerator {

    override fun generateId(): String {
        return UUID.randomUUID().toString()
    }
}
