/*
 * Inflates a link-preview card for a message and fills it from the embed data. bind stores the
 * embed and sets the image, title, site icon and site name. A click opens the stored URL through
 * the web route, and does nothing before bind or when the URL is null.
 */
package app.message.embed

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.navigation.page.WebRoute
import app.ui.image.loadImage
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.NormalEmbedVm
import kotlinx.android.synthetic.main.message_item_embed_normal.view.*

class NormalEmbedHolder(var context: Context?, var parent: ViewGroup) {
    private var vm: NormalEmbedVm? = null

    val view: View = LayoutInflater.from(context)
            .inflate(R.layout.message_item_embed_normal, parent, false)

    init {

        view.setOnClickListener {
            vm?.url?.let {
                WebRoute.navigate(it)
            }
        }

    }

    fun bind(data: NormalEmbedVm) {
        vm = data
        // A null or empty image URL hides the image view; otherwise the view is shown and the
        // image loaded.
        if (TextUtils.isEmpty(data.image)) {
            view.ivEmbedsImage.visibility = View.GONE
        } else {
            view.ivEmbedsImage.visibility = View.VISIBLE
            view.ivEmbedsImage.loadImage(data.image)
        }

        view.tvTitle.text = data.title

        view.ivSiteIcon.loadImage(data.favicon)
        view.tvSiteName.text = data.siteName
    }
}
