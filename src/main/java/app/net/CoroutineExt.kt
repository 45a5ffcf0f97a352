package app.net

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun ViewModel.fire(
        context: CoroutineContext,
        block: suspend CoroutineScope.() -> Unit,
        callback: (() -> Unit)? = null
) {
    viewModelScope.launch(context) {
        // Only Exception is caught. The callback runs before the error is reported, and Errors
        // still reach the scope.
        try {
            block()
        } catch (e: Exception) {
            callback?.invoke()
            ErrorReporter.report(e)
        }
    }
}

/**
 * Runs block in the view model's scope on dispatcher. An Exception calls error and is then reported, as fire does.
 */
fun ViewModel.launchSafely(
        dispatcher: CoroutineContext,
        block: suspend CoroutineScope.() -> Unit,
        error: () -> Unit
) {
    fire(dispatcher, block, error)
}

/**
 * The same without error, so a trailing lambda is the block: launchSafely(Dispatchers.IO) { ... }.
 */
fun ViewModel.launchSafely(
        dispatcher: CoroutineContext,
        block: suspend CoroutineScope.() -> Unit
) {
    fire(dispatcher, block)
}

/**
 * The same, for the view model given first.
 */
@JvmName("launchSafelyIn")
fun launchSafely(
        viewModel: ViewModel,
        dispatcher: CoroutineContext,
        block: suspend CoroutineScope.() -> Unit,
        error: (() -> Unit)? = null
) {
    viewModel.fire(dispatcher, block, error)
}
