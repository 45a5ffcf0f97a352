/*
 * Collects a real name and ID card number, asks the view model to submit them, and reacts to the
 * result. The submit button checks both fields, shows a loading dialog and calls submitRealName.
 * The observer on verifyResult then hides that dialog, and only on true does it show a success
 * toast and navigate to the main route. A false result just closes the dialog with no message.
 */
package com.u17173.ark_client_android.page.user.verification

import android.text.TextUtils
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.data.ServiceHub
import app.navigation.page.MainRoute
import app.util.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R

/**
 * 实名认证。
 */
@Route(path = "/page/user/verification")
class IdVerificationActivity : BaseActivity<IdVerificationViewModel>() {

    /**
     * Built on first use and reused for every later submission.
     */
    private val tipDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在提交中")
            .create(true)
    }

    override fun getLayoutId(): Int = R.layout.user_activity_id_verification

    /**
     * Supplies ServiceHub's userRepository as the view model's UserService through the factory,
     * since the view model has no no-argument constructor.
     */
    override fun getViewModel(): IdVerificationViewModel? = ViewModelProvider(
        this, IdVerificationViewModelFactory(
            ServiceHub.instanceHolder.userRepository
        )
    )
        .get(IdVerificationViewModel::class.java)

    override fun initView() {
    }

    override fun observerData() {
        // 验证结果
        mViewModel?.verifyResult?.observe(this, Observer { result ->
            tipDialog.dismiss()
            if (result) {
                ToastUtils.showMessage("实名认证成功")
                MainRoute.navigate()
            }
        })
    }

    override fun observerEvent() {
    }

    override fun registerEvent() {
        // 完成
        findViewById<QMUIRoundButton>(R.id.btSummit)!!.setOnClickListener {

            // TextUtils.isEmpty only rejects null or zero-length text, so a name made only of
            // spaces still passes, and the same holds for the ID check below.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.etName)!!.text?.toString())) {
                ToastUtils.showMessage("真实姓名不能为空")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(findViewById<EditText>(R.id.etId)!!.text?.toString())) {
                ToastUtils.showMessage("身份证号码不能为空")
                return@setOnClickListener
            }
            tipDialog.show()
            mViewModel?.submitRealName(
                findViewById<EditText>(R.id.etName)!!.text?.toString() ?: "",
                findViewById<EditText>(R.id.etId)!!.text?.toString() ?: ""
            )
        }
    }

    override fun unregisterEvent() {
    }
}
