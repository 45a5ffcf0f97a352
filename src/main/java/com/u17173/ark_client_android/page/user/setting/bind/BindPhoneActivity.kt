/*
 * Shows a phone-binding screen that displays the phone text passed in by the caller, plus a button
 * that copies a fixed contact email address to the clipboard and shows a toast. The toolbar's left
 * icon closes the screen.
 */
package com.u17173.ark_client_android.page.user.setting.bind

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R
import app.util.ClipboardUtils as ClipboardHelper
import common.utils.android.helper.ToastUtils

@Route(path = "/page/user/setting/bindphone")
class BindPhoneActivity: BaseActivity<BaseViewModel>()  {
    /**
     * Read once, on first access. A missing intent or extra becomes an empty string, so the
     * TextView is cleared rather than given null.
     */
    private val phoneText by lazy {
        intent?.getStringExtra("phone_text_params") ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_bind_phone
    }

    /**
     * Null means this screen has no view model of its own.
     */
    override fun getViewModel(): BaseViewModel? {
        return null
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvPhone).text = phoneText
        findViewById<TextView>(R.id.toolbarTitle).text = "绑定手机"
    }

    override fun observerData() {
    }

    override fun observerEvent() {
    }

    override fun registerEvent() {
        // The listener holds no state, so every instance of this activity reuses the single
        // companion instance.
        findViewById<QMUIRoundButton>(R.id.btCopyEmail).setOnClickListener(CopyEmailClickListener.instance)
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }
    }

    override fun unregisterEvent() {
    }

    private class CopyEmailClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ClipboardHelper.getInstance().copy("contact@mail.example")
            ToastUtils.showToast("邮箱已复制")
        }

        companion object {
            val instance = CopyEmailClickListener()
        }
    }
}
