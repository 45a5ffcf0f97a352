/*
 * Registration screen, reachable at /page/user/register, that reads the form fields and hands them
 * to RegisterViewModel when the confirm button is pressed. The view model is built by
 * RegisterViewModelFactory from ServiceHub's user repository; the other lifecycle hooks do
 * nothing.
 */
package com.u17173.ark_client_android.page.user.register

import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.u17173.ark_client_android.R

import app.data.ServiceHub

import kotlinx.android.synthetic.main.user_activity_register.*

@Route(path = "/page/user/register")
class RegisterActivity : BaseActivity<RegisterViewModel>(){
    override fun getViewModel(): RegisterViewModel? {
        val repository = ServiceHub.getInstance().userRepository
        val factory = RegisterViewModelFactory(repository)
        // ViewModelProvider scoped to this activity returns the existing instance after a
        // configuration change, so the factory runs only the first time.
        return ViewModelProvider(this, factory).get(RegisterViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.user_activity_register

    override fun initView() {
    }

    override fun registerEvent() {
        btSure.setOnClickListener {
            mViewModel?.register(username = etUser.text.toString(), email = etEmail.text.toString(),
                    password_confirmation = etPassword.text.toString(), password = etSurePassword.text.toString())
        }
    }

    override fun unregisterEvent() {
    }

    override fun observerEvent() {
    }

    override fun observerData() {
    }
}
