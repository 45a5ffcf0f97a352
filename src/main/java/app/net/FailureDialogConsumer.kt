/*
 * An RxJava error consumer that shows GtUtils' failed dialog when geetestUtils is set, ignoring
 * the throwable.
 */
package app.net

import com.u17173.ark_client_android.util.GtUtils
import io.reactivex.functions.Consumer

object FailureDialogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        GtUtils.geetestUtils?.showFailedDialog()
    }
}
