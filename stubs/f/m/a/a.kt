// Stands in for LiveEventBus (com.jeremyliao.liveeventbus.LiveEventBus, served as io.github.jeremyliao:live-event-bus-x)
// under the lost name f.m.a.a; hands on to it. a() = config(), whose b(context) = setContext and a(boolean) =
// enableLogger; b(type) = get, keyed by the event class's name like app.bus.EventBus, whose observe is a.
package f.m.a

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Config as LebConfig

class a {
    class Config(private val config: LebConfig) {
        fun b(context: Context): Config = apply { config.setContext(context) }

        fun a(enable: Boolean): Config = apply { config.enableLogger(enable) }
    }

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
        fun a(): Config = Config(LiveEventBus.config())

        @JvmStatic
        fun <T : Any> b(eventType: Class<T>): Channel<T> = Channel(LiveEventBus.get(eventType.name, eventType))
    }
}
