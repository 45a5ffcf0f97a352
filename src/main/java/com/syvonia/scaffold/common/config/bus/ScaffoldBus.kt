/*
 * Forwards each bus call to one process-wide strategy set by init; until init receives a non-null
 * strategy, every call does nothing.
 */
package com.syvonia.scaffold.common.config.bus

class ScaffoldBus : BusStrategy {

    companion object {
        /**
         * Created on the first get() call, and Kotlin's default synchronized lazy yields a single
         * instance.
         */
        private val bus: ScaffoldBus by lazy { ScaffoldBus() }

        fun get(): ScaffoldBus = bus
    }

    private var strategy: BusStrategy? = null

    fun init(strategy: BusStrategy?) {
        this.strategy = strategy
    }

    override fun post(obj: Any) {
        strategy?.post(obj)
    }

    override fun post(tag: String, obj: Any) {
        strategy?.post(tag, obj)
    }

    override fun register(obj: Any) {
        strategy?.register(obj)
    }

    override fun unregister(obj: Any) {
        strategy?.unregister(obj)
    }

}
