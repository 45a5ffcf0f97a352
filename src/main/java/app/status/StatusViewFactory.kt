/*
 * Creates the view shown for a status code: a GlobalStatusView built from the holder and status,
 * sized to fill its parent and given the base background color.
 */
package app.status

import android.view.View
import android.view.ViewGroup
import com.syvonia.scaffold.utils.ResourcesUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.state.GlobalStatusView
import f.t.b.a.a_2
import f.t.b.a.d_2

// 状态视图工厂
class StatusViewFactory : a_2 {

    override fun a(holder: d_2, status: Int): View {
        val view: ViewGroup = GlobalStatusView(holder.b(), status, holder)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Clickable, so touches land on the status view rather than on the content beneath it.
        view.isClickable = true
        view.setBackgroundColor(ResourcesUtil.getColor(R.color.base_background))
        return view
    }
}
