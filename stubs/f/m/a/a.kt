// Stands in for LiveEventBus under the lost name f.m.a.a (its get is b, its observable's observe is a): hands on to the
// served io.github.jeremyliao:live-event-bus-x, keyed by the event class's name like app.bus.EventBus.
package f.m.a

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

class a {

    class Channel<T : Any> internal constructor(private val observable: com.jeremyliao.liveeventbus.core.Observable<T>) {

        fun post(value: T) {
            observable.post(value)
        }

        fun a(owner: LifecycleOwner, observer: Observer<T>) {
            observable.observe(owner, observer)
        }
    }

    companion object {
        @JvmStatic
        fun <T : Any> b(eventType: Class<T>): Channel<T> = Channel(LiveEventBus.get(eventType.name, eventType))
    }
}
