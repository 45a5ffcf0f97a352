/*
 * Shows a phone string from the "phone_text_params" intent extra, makes the info text selectable
 * and lets a button copy the official email address to the clipboard. There is no view model, and
 * the observe and unregister hooks are empty, so all behaviour lives in initView and
 * registerEvent.
 */
package com.u17173.ark_client_android.page.user.setting.account.bind

import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R
import app.util.ClipboardUtils
import app.util.ToastUtils

@Route(path = "/page/user/setting/bindphone")
class BindPhoneActivity : BaseActivity<BaseViewModel>() {
    /**
     * The safe call on intent plus the elvis fallback gives an empty string when either the intent
     * or the extra is absent.
     */
    private val phoneText: String by lazy {
        intent?.getStringExtra("phone_text_params") ?: ""
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvPhone).text = phoneText
        findViewById<TextView>(R.id.toolbarTitle).text = "绑定手机"
        // Lets the user long-press to select and copy the info text directly, alongside the copy
        // button.
        findViewById<TextView>(R.id.tvInfo).setTextIsSelectable(true)
    }

    override fun registerEvent() {
        findViewById<QMUIRoundButton>(R.id.btCopyEmail).setOnClickListener {
            // Copies the R.string.official_email resource, not the text shown in tvInfo, then
            // confirms with a toast.
            ClipboardUtils.getInstance().copy(getString(R.string.official_email))
            ToastUtils.showMessage("邮箱已复制")
        }
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }
    }

    override fun observerData() {
    }

    override fun observerEvent() {
    }

    override fun unregisterEvent() {
    }

    override fun getViewModel(): BaseViewModel? = null

    override fun getLayoutId(): Int = R.layout.user_activity_bind_phone
}
