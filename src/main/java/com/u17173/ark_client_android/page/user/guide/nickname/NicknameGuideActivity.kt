/*
 * Collects a nickname and passes it to the avatar step. The next-step button trims the input and
 * refuses an empty result with a toast. Otherwise it opens the avatar guide with the nickname,
 * without finishing this page. The toolbar's left icon closes the page.
 */
package com.u17173.ark_client_android.page.user.guide.nickname

import android.text.TextUtils
import app.navigation.page.AvatarGuideRouter
import app.util.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_client_android.R
import kotlinx.android.synthetic.main.user_activity_nickname_guide.*

/**
 * The first onboarding step after registering: the nickname, which the avatar and profile steps carry on to the
 * profile update.
 */
@Route(path = "/page/guide/nickname")
class NicknameGuideActivity : BaseActivity<BaseViewModel>() {

    override fun getViewModel(): BaseViewModel? = null

    override fun getLayoutId(): Int = R.layout.user_activity_nickname_guide

    override fun initView() {
        toolbarTitle.text = ""
    }

    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener { finish() }
        btNextStep.setOnClickListener {
            // Trimming first means input of only spaces, such as "   ", becomes "" and is refused
            // below.
            val nickname = etNickname.text.toString().trim()
            if (TextUtils.isEmpty(nickname)) {
                ToastUtils.showMessage("请输入昵称")
                return@setOnClickListener
            }
            AvatarGuideRouter.openAvatarGuide(nickname)
        }
    }

    override fun observerData() {
    }

    override fun observerEvent() {
    }

    override fun unregisterEvent() {
    }
}
