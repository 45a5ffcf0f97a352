// Stands in for LiveEventBus (com.jeremyliao.liveeventbus.LiveEventBus, served as io.github.jeremyliao:live-event-bus-x)
// under its lost name; hands on to it. a() = config(), whose b(context) = setContext and a(boolean) = enableLogger.
package f.m.a

import android.content.Context
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Config as LebConfig

class a {
    class Config(private val config: LebConfig) {
        fun b(context: Context): Config = apply { config.setContext(context) }

        fun a(enable: Boolean): Config = apply { config.enableLogger(enable) }
    }

    companion object {
        @JvmStatic
        fun a(): Config = Config(LiveEventBus.config())
    }
}
