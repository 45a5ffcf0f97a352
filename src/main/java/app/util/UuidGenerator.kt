/*
 * Returns a random version-4 UUID as a 36-character hyphenated string.
 */
package app.util

import java.util.UUID

class UuidGenerator {

    companion object {
        fun randomUuid() : String {
            return UUID.randomUUID().toString()
        }
    }
}
