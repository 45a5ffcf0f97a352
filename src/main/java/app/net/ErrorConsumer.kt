/*
 * An RxJava error consumer that passes every throwable to ErrorReporter.report.
 */
package app.net

import io.reactivex.functions.Consumer

object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ErrorReporter.report(t)
    }
}
