/*
 * Shows the phone value passed in the "phone_params" intent extra and offers bind-phone, logout
 * and back actions. The extra is read once and shared by initView and the bind click handler, so
 * both use the same string.
 */
package com.u17173.ark_client_android.page.user.setting.account

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_client_android.R
import app.navigation.page.BindPhoneRouter
import app.navigation.page.LogoutRoute

@Route(path = "/page/user/setting/account")
class UserAccountActivity: BaseActivity<BaseViewModel>() {
    /**
     * Read on first access and cached; a missing extra becomes an empty string, so the label and
     * the bind route never get null.
     */
    private val phoneParams: String by lazy {
        intent.getStringExtra("phone_params") ?:""
    }
    override fun getLayoutId(): Int {
        return R.layout.user_activity_account
    }

    override fun getViewModel(): BaseViewModel? {
        return null
    }

    override fun initView() {
       findViewById<TextView>(R.id.tvPhone).text = phoneParams
    }

    override fun registerEvent() {
        findViewById<RelativeLayout>(R.id.rlBindPhone).setOnClickListener {
                // Passes the same cached value on to the bind-phone route unchanged, including the
                // empty string when no extra was given.
                BindPhoneRouter.openBindPhone(phoneParams)
        }
        findViewById<RelativeLayout>(R.id.rlLogout).setOnClickListener {
            LogoutRoute.navigate()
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
}
