package app.bus

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable

/**
 * The app's event bus: one channel per event class, posted to and observed by owner. Runs on LiveEventBus, keyed by the
 * event class's name as LiveEventBus.get(Class) keys it, for any event class.
 */
object EventBus {

    @JvmStatic
    fun <T : Any> get(eventType: Class<T>): Observable<T> = LiveEventBus.get(eventType.name, eventType)
}
