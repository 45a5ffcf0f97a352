/*
 * Runs a phone-number login screen that asks the backend to send a verification code and then
 * moves on to the code-entry login route. The user picks a dialling prefix through a selector
 * activity, whose result updates the shared phoneIsoCode and regionCode fields. Sending a code
 * requires the agreement checkbox and a non-empty number, shows progress on the send button, calls
 * the user repository off the main thread, and on success passes the phone, region and prefix
 * forward. Two span classes make parts of the protocol text open web pages.
 */
package com.u17173.ark_client_android.page.user.verifycode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import app.util.ToastUtils
import app.data.ServiceHub
import app.navigation.page.EmailLoginRoute
import app.navigation.page.UserLoginRoute
import app.navigation.page.WebRoute
import app.net.Analytics
import app.net.ErrorReporter
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.syvonia.scaffold.utils.ResourcesUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.user.verifycode.phonecode.PhoneIsoCodeSelectorActivity
import f.u.a.k.b
import kotlinx.android.synthetic.main.user_activity_verify_code.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 手机号验证码登录页
 */
@Route(path = "/page/user/verifyCode")
class VerifyCodeActivity : BaseActivity<BaseViewModel>() {

    /**
     * Defaults used until the selector returns; phoneIsoCode is only displayed and forwarded,
     * while regionCode is what the repository receives.
     */
    private var phoneIsoCode = "86"
    private var regionCode = "CN"

    override fun getViewModel(): BaseViewModel? = null

    override fun getLayoutId(): Int {
        return R.layout.user_activity_verify_code
    }

    override fun observerData() {
    }

    override fun initView() {
        toolbarTitle.text = ""

        btSendVerifyCode.setIdleText(getString(R.string.user_send_verify_code))
        btSendVerifyCode.setIndeterminateProgressMode(true)
        btSendVerifyCode.setProgress(0)

        val termsClickSpan = TermsSpan(
            ResourcesUtil.getColor(R.color.link_color),
            ResourcesUtil.getColor(R.color.link_color),
            0,
            ResourcesUtil.getColor(R.color.base_background)
        )

        val privacyClickSpan = PrivacySpan(
            ResourcesUtil.getColor(R.color.link_color),
            ResourcesUtil.getColor(R.color.link_color),
            0,
            ResourcesUtil.getColor(R.color.base_background)
        )

        tvUserProtocol.setMovementMethodDefault()

        val spannableString = SpannableString(getString(R.string.user_protocol))
        // Span ranges are fixed character indexes into the user_protocol string, so editing that
        // text means moving these offsets; an end past the text length makes setSpan throw.
        spannableString.setSpan(termsClickSpan, 7, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(privacyClickSpan, 14, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tvUserProtocol.text = spannableString

        setCountryCodeView(phoneIsoCode)
    }

    override fun observerEvent() {
    }

    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener { finish() }

        etPhone.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                Analytics.trackEvent("login_username_typing_start")
            }
        }
        btSendVerifyCode.setOnClickListener {
            // The agreement check runs before the phone check, so an unchecked box hides the
            // empty-number message.
            if (!cbAgree.isChecked) {
                ToastUtils.showMessage("请阅读并勾选服务协议和隐私协议")
                return@setOnClickListener
            }
            // Only emptiness is tested here; any non-empty text is sent to the repository as is.
            if (!TextUtils.isEmpty(etPhone.text.toString())) {
                Analytics.trackEvent("login_username_typing_finish")
                requestVerifyCode(etPhone.text.toString())
            } else {
                ToastUtils.showMessage("请输入正确的手机号码")
            }
        }
        tvPhoneIsoCode.setOnClickListener {
            val intent = Intent(this@VerifyCodeActivity, PhoneIsoCodeSelectorActivity::class.java)
            startActivityForResult(intent, 0x111)
        }

        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Enables sending once the field holds at least two characters, e.g. "1" keeps it
                // disabled and "13" enables it; null or empty also disables.
                btSendVerifyCode.isEnabled = !(s == null || s.length <= 1)
            }

        })

        emailLogin.setOnClickListener{ EmailLoginRoute.navigate() }
    }

    override fun unregisterEvent() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // Missing extras fall back to the same defaults as the fields, so a result without
            // data resets the choice to "86"/"CN".
            this.phoneIsoCode = data?.getStringExtra("code") ?: "86"
            this.regionCode = data?.getStringExtra("value") ?: "CN"
            setCountryCodeView(phoneIsoCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the pan mode is in place before the base class builds the
        // screen.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        super.onCreate(savedInstanceState)
    }

    /**
     * 设置按钮进度
     */
    private fun setSendProgress(progress: Int) {
        // Values used in this class: 0 is the idle state set in initView, 50 marks a request in
        // flight, -1 marks a failure.
        btSendVerifyCode.progress = progress
    }

    /**
     * 设置区号视图
     */
    private fun setCountryCodeView(areaCode: String) {
        tvPhoneIsoCode.text = "+$areaCode"
    }

    /**
     * 获取验证码
     */
    private fun requestVerifyCode(phone: String) {
        // Progress is set on the main thread before the coroutine starts, so the button changes
        // state even if the request is slow.
        setSendProgress(50)
        lifecycleScope.launchWhenCreated {
            // The network call runs on the IO dispatcher and every button or navigation update
            // switches back to Main.
            withContext(Dispatchers.IO) {
                try {
                    val response = ServiceHub.instanceHolder.userRepository.sendVerifyCode(phone, regionCode)

                    withContext(Dispatchers.Main) {
                        if (response.success) {
                            onCodeSent(phone)
                        } else {
                            // A response without success only changes the button to the failure
                            // state; nothing is reported.
                            setSendProgress(-1)
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        setSendProgress(-1)
                    }
                    // Reporting happens after the button is updated, so the UI leaves the
                    // in-flight state even if reporting is slow.
                    ErrorReporter.report(e)
                }
            }
        }
    }

    /**
     * 验证码发送成功
     */
    private fun onCodeSent(phone: String) {
        Analytics.trackEvent("login_verify_code_sent")
        setSendProgress(0)
        ToastUtils.showMessage("验证码发送成功")
        // Forwards the phone together with the current region and prefix, so the next page sees
        // whatever the selector last returned.
        UserLoginRoute.navigate(phone, regionCode, phoneIsoCode)
    }

    class TermsSpan(
        normalColor: Int,
        pressedColor: Int,
        strokeWidth: Int,
        backgroundColor: Int
    ) : b(normalColor, pressedColor, strokeWidth, backgroundColor) {
        /**
         * Records the terms event and opens the terms page through WebRoute.
         */
        override fun j(widget: View?) {
            Analytics.trackEvent("login_click_terms")
            WebRoute.navigate("https://app.example/pages/terms")
        }
    }

    class PrivacySpan(
        normalColor: Int,
        pressedColor: Int,
        strokeWidth: Int,
        backgroundColor: Int
    ) : b(normalColor, pressedColor, strokeWidth, backgroundColor) {
        override fun j(widget: View?) {
            // Uses the same event name as the terms span, so both links are counted under one
            // analytics event.
            Analytics.trackEvent("login_click_terms")
            WebRoute.navigate("https://app.example/pages/privacy")
        }
    }

}
