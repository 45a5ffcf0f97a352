// Stands in for LiveEventBus under the lost name f.k.a.a (its get is b): hands on to the served
// io.github.jeremyliao:live-event-bus-x, keyed by the event class's name like app.bus.EventBus.
package f.k.a

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable

class a {
    companion object {
        @JvmStatic
        fun <T : Any> b(eventType: Class<T>): Observable<T> = LiveEventBus.get(eventType.name, eventType)
    }
}
