/*
 * Shows a static account-deletion page with no view model: the info text can be selected, a button
 * copies the official email address to the clipboard and confirms with a toast, and the toolbar's
 * left icon closes the page.
 */
package com.u17173.ark_client_android.page.user.setting.account.logout

import android.widget.ImageView
import android.widget.TextView
import app.util.ClipboardUtils
import app.util.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R

/**
 * 注销账号
 */
@Route(path = "/page/user/setting/account/logout")
class LogoutActivity : BaseActivity<BaseViewModel>() {

    override fun getLayoutId(): Int = R.layout.user_activity_logout

    /**
     * Returning null means this page runs without a view model, so the data and event hooks below
     * stay empty.
     */
    override fun getViewModel(): BaseViewModel? = null

    override fun initView() {
        findViewById<TextView>(R.id.toolbarTitle)!!.text = "注销账号"
        // Lets the user select and copy the info text by hand as well.
        findViewById<TextView>(R.id.tvInfo)!!.setTextIsSelectable(true)
    }

    override fun observerEvent() {
    }

    override fun registerEvent() {
        // 复制邮箱
        findViewById<QMUIRoundButton>(R.id.btCopyEmail)!!.setOnClickListener {
            ClipboardUtils.get().copy(getString(R.string.official_email))
            ToastUtils.showMessage("邮箱已复制")
        }
        // 返回
        findViewById<ImageView>(R.id.toolbarLeftIcon)!!.setOnClickListener {
            finish()
        }
    }

    override fun unregisterEvent() {
    }

    override fun observerData() {
    }
}
