/*
 * Shows the session user's avatar, name, id and summary, and wires the card, settings and
 * PC-address views. refreshUserInfo fills the views once in initView and again each time a
 * ChatPing is posted on the event bus. The card and profile label open the person page, the
 * settings icon and label open settings, and the PC address opens a copy-link dialog.
 */
package com.u17173.ark_client_android.page.user.mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.bus.EventBus
import app.chat.events.ChatPing
import app.data.UserSession
import app.dialog2.CopyLinkDialog
import app.navigation.page.MinePersonRoute
import app.navigation.page.UserSettingRoute
import app.ui.image.loadAvatar
import com.syvonia.scaffold.mvvm.BaseFragment
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_client_android.R

/**
 * The main page's "mine" tab: the session user's card, which opens the profile, the PC address to copy, and the
 * settings.
 */
class MineFragment : BaseFragment<BaseViewModel>() {

    /**
     * Built on the first tap, because requireContext needs the fragment attached; later taps reuse
     * the same dialog.
     */
    private val copyLinkDialog by lazy { CopyLinkDialog(requireContext()) }

    override fun getLayoutId(): Int = R.layout.user_fragment_mine

    override fun getViewModel(): BaseViewModel? = null

    override fun initView() {
        refreshUserInfo()
    }

    /**
     * Shows the session user; with none the views keep what the layout set.
     */
    private fun refreshUserInfo() {
        // Returns quietly when there is no view to fill.
        val view = view ?: return
        UserSession.getUser()?.also {
            view.findViewById<ImageView>(R.id.ivAvatar).loadAvatar(it.avatar)
            view.findViewById<TextView>(R.id.tvUsername).text = it.username
            // The id is prefixed, so id 42 shows as "ID: 42".
            view.findViewById<TextView>(R.id.tvUserId).text = "ID: ${it.id}"
            view.findViewById<TextView>(R.id.tvSummary).text = it.summary
        }
    }

    override fun observerData() {
    }

    override fun observerEvent() {
        // Posted after the profile is saved
        EventBus.get(ChatPing::class.java).observe(viewLifecycleOwner) {
            refreshUserInfo()
        }
    }

    override fun registerEvent() {
        // requireView throws when no view exists, so this must run after the view is created.
        val view = requireView()
        // The card and its text label share one listener, as do the settings icon and its label.
        val openPerson = View.OnClickListener { MinePersonRoute.navigate() }
        view.findViewById<View>(R.id.rlUserInfo).setOnClickListener(openPerson)
        view.findViewById<View>(R.id.tvPersonInfo).setOnClickListener(openPerson)
        val openSetting = View.OnClickListener { UserSettingRoute.navigate() }
        view.findViewById<View>(R.id.ivSetting).setOnClickListener(openSetting)
        view.findViewById<View>(R.id.tvSetting).setOnClickListener(openSetting)
        view.findViewById<View>(R.id.tvPcAddress).setOnClickListener { copyLinkDialog.show() }
    }

    override fun unregisterEvent() {
    }

    companion object {
        fun newInstance(): MineFragment = MineFragment()
    }
}
