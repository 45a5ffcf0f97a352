/*
 * Parses each value's string form as JSON into the Geetest config, then calls getGeetest; steps
 * whose GtUtils field is null are skipped.
 */
package app.net

import com.u17173.ark_client_android.util.GtUtils
import io.reactivex.functions.Consumer
import org.json.JSONObject

object GeetestConfigConsumer : Consumer<f.j.c.m_2> {
    override fun accept(t: f.j.c.m_2) {
        GtUtils.geetestConfig?.setApi1Json(JSONObject(t.toString()))
        GtUtils.geetestUtils?.getGeetest()
    }
}
