/*
 * Shows GtUtils' success dialog for each received value whenever geetestUtils is set.
 */
package app.net

import com.u17173.ark_client_android.util.GtUtils
import io.reactivex.functions.Consumer

object SuccessDialogConsumer : Consumer<f.j.c.m_2> {
    override fun accept(t: f.j.c.m_2) {
        GtUtils.geetestUtils?.showSuccessDialog()
    }
}
