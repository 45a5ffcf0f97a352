/*
 * Drives the verification-code login screen. It reads the phone number and codes from the intent,
 * runs a 120-second resend countdown by rewriting a shared hint string in place, and keeps the
 * typed code. It then asks LoginViewModel to log in or resend. When the view model posts the
 * logged-in user, the screen goes to the main page or to nickname setup and closes itself.
 */
package com.u17173.ark_client_android.page.user.login

import android.text.TextUtils
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.reyun.tracking.sdk.Tracking
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.edittext.VerificationCodeInputView
import app.util.SchedulerTransformers
import app.util.ToastUtils
import app.navigation.page.GuideNicknameRoute
import app.navigation.page.MainRoute
import app.net.Analytics
import app.net.ErrorReporter
import app.data.ServiceHub
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.user_activity_login.*
import java.util.concurrent.TimeUnit

@Route(path = "/page/user/login")
class LoginActivity : BaseActivity<LoginViewModel>() {
    /**
     * Only onComplete updates this and onIncomplete never clears it, so a login tap sends the last
     * complete code entered, or an empty string if none was completed.
     */
    private var verifyCode: String = ""
    /**
     * getStringExtra gives null when the extra is absent; the isEmpty checks before login and
     * resend guard against that.
     */
    private val phoneParam by lazy { intent.getStringExtra("phone_params") }

    private val phoneCodeNameParam by lazy { intent.getStringExtra("phone_code_name_params") }

    private val phoneCodeParam by lazy { intent.getStringExtra("phone_code_params") }
    /**
     * The seconds figure starts at index 5, after the four characters and the space, and ends just
     * before 秒, so its width changes as the count drops.
     */
    private val resendHintBuilder: StringBuilder by lazy { StringBuilder("没收到？ 120秒后可重新获取") }

    override fun initView() {
        // 设置标题
        toolbarTitle.text = ""

        // 如果有手机号传来，设置手机号码
        if (!TextUtils.isEmpty(phoneParam)) {
            tvSendPhone.text = "已发送至+$phoneCodeParam $phoneParam"
        }

        // 开始计时
        startCountdown()
    }

    private fun startCountdown() {
        // Restores the figure to 120 whatever width the last run left, e.g. a finished run leaves
        // "0", so the slice from 5 up to 秒 is one character wide.
        resendHintBuilder.replace(5, resendHintBuilder.indexOf("秒"), "120")
        // Emits 0 to 120 at once and then one per second, so the shown count runs from 120 down to
        // 0; after the last tick, onComplete re-enables resend.
        Observable.intervalRange(0, 121, 0, 1, TimeUnit.SECONDS)
            .compose(SchedulerTransformers.ioToMainTransformer<Long>())
            .`as`(disposeOnDestroy())
            .subscribe({ tick ->
                updateCountdown(120 - tick)
            }, Consumer { ErrorReporter.report(it) }, Action {
                // 倒计时结束，恢复按钮可点状态
                resetResendButton()
            })
    }

    // 重置重新发送按钮的状态
    private fun resetResendButton() {
        tvVerifyCode.let {
            // Making the view clickable again is what allows the resend tap below to start a new
            // countdown.
            it.isClickable = true
            it.setTextColor(ResourcesUtil.getColor(R.color.blue))
            it.text = "点击重新获取"
        }
    }

    // 更新倒计时状态为不可点击
    private fun updateCountdown(nextTime: Long) {
        tvVerifyCode.let {
            // Blocks resend taps while the countdown is still ticking.
            it.isClickable = false
            // 按上一次显示的秒数位数替换提示中的数字
            when (nextTime) {
                in 0..8 -> {
                    resendHintBuilder.replace(5, 6, nextTime.toString())
                }
                in 9..98 -> {
                    resendHintBuilder.replace(5, 7, nextTime.toString())
                }
                else -> {
                    // E.g. the tick that shows 99 lands here, since the builder still holds "100",
                    // so the three characters at 5 to 8 are replaced with "99".
                    resendHintBuilder.replace(5, 8, nextTime.toString())
                }
            }
            it.setTextColor(ResourcesUtil.getColor(R.color.base_text_1_color))
            it.text = resendHintBuilder
        }
    }

    override fun observerData() {
        mViewModel?.loginUserLiveData?.observe(this, Observer { user ->
            Analytics.trackEvent("login_finish_token")
            // hasUpdatedProfile decides the branch: returning users get login tracking and the
            // main page, new users get register tracking and the nickname guide; tracking is
            // skipped when the id is empty.
            if (user.user.hasUpdatedProfile) {
                ToastUtils.showMessage("登录成功")
                if (!TextUtils.isEmpty(user.user.id)) {
                    Tracking.setLoginSuccessBusiness(user.user.id)
                }
                finishAfterLogin()
            } else {
                ToastUtils.showMessage("注册成功")
                if (!TextUtils.isEmpty(user.user.id)) {
                    Tracking.setRegisterWithAccountID(user.user.id)
                }
                finishAfterRegister()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.user_activity_login

    override fun getViewModel(): LoginViewModel {
        return LoginViewModel(ServiceHub.getInstance().userRepository)
    }

    private fun finishAfterLogin() {
        MainRoute.navigate(true)
        finish()
    }

    private fun finishAfterRegister() {
        GuideNicknameRoute.navigate()
        finish()
    }

    override fun observerEvent() {
    }

    override fun registerEvent() {
        // 设置验证码输入完成事件，主要是拿到输入的验证码
        etVerifyCode.setOnInputListener(object : VerificationCodeInputView.OnInputListener {
            override fun onComplete(code: String?) {
                code?.let { verifyCode = it }
            }

            override fun onIncomplete() {
            }
        })

        // 登录按钮点击 事件
        btLogin.setOnClickListener {
            // Only the phone number is checked here; an empty verifyCode is still sent.
            if (!TextUtils.isEmpty(phoneParam)) {
                Analytics.trackEvent("login_login_button_clicked")
                mViewModel?.login(phoneParam, verifyCode, phoneCodeNameParam)
            }
        }

        // 左边返回按钮
        toolbarLeftIcon.setOnClickListener {
            finish()
        }

        tvVerifyCode.setOnClickListener {
            if (!TextUtils.isEmpty(phoneParam)) {
                // The countdown restarts before the request is sent, so the button locks at once
                // whatever the request's outcome.
                startCountdown()
                mViewModel?.sendVerifyCode(phoneParam, phoneCodeNameParam)
            }
        }
    }

    override fun unregisterEvent() {
    }
}
