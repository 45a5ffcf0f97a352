/*
 * Handles an RxJava error by writing its message to the debug log and passing the throwable on to
 * the error reporter.
 */
package app.chat.image

import app.net.ErrorReporter
import app.util.DebugLog
import io.reactivex.functions.Consumer

/**
 * error consumer
 */
class ErrorConsumer : Consumer<Throwable> {

    companion object {
        val instance: ErrorConsumer by lazy { ErrorConsumer() }
    }

    override fun accept(throwable: Throwable) {
        DebugLog.log("MessageBottomDialogFragment", throwable.message)
        ErrorReporter.report(throwable)
    }

}
