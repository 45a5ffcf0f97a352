// Stands in for LiveEventBus under the lost name f.l.a.a (its get is a): hands on to the served
// io.github.jeremyliao:live-event-bus-x, keyed by the event class's name like app.bus.EventBus.
package f.l.a

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable

class a {
    companion object {
        @JvmStatic
        fun <T : Any> a(eventType: Class<T>): Observable<T> = LiveEventBus.get(eventType.name, eventType)
    }
}
