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
