/*
 * Contract for an event bus that posts objects, optionally tagged, and registers or unregisters
 * them.
 */
package com.syvonia.scaffold.common.config.bus

interface BusStrategy {

    fun post(obj: Any)

    fun post(tag: String, obj: Any)

    fun register(obj: Any)

    fun unregister(obj: Any)


}
