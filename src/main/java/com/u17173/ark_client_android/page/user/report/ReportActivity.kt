/*
 * Screen where the user picks a report category, types a reason and submits a report against a
 * server or a user, whose ids come from intent extras. The submit click checks both inputs, shows
 * a loading dialog and calls one of two ReportViewModel methods. observerEvent dismisses the
 * dialog whenever resultLiveData emits, and closes the screen only on true. When both ids are
 * present, serverId takes priority over userId.
 */
package com.u17173.ark_client_android.page.user.report

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R
import app.data.ServiceHub
import app.util.ToastUtils

@Route(path = "/page/user/report")
class ReportActivity : BaseStateActivity<ReportViewModel>() {

    /**
     * Null until a radio button is checked; submit stops while it is null or empty, which is why
     * the later !! cannot throw.
     */
    private var selectedType: String? = null
    /**
     * Falls back to an empty string when the extra is missing, so the submit handler's emptiness
     * checks decide which kind of report is sent.
     */
    private val userId: String by lazy {
        intent?.getStringExtra("userIdParams") ?: ""
    }
    private val serverId: String by lazy {
        intent?.getStringExtra("serverIdParams") ?: ""
    }

    /**
     * Built once on first use; shown before each submission and dismissed on every result, whether
     * true or false.
     */
    private val loadingDialog: QMUITipDialog by lazy {
        QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("正在提交中").create(true)
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbarTitle).text = "举报"
    }

    override fun getViewModel(): ReportViewModel {
        return ViewModelProvider(
            this,
            ReportFactory(ServiceHub.getInstance().userRepository, ServiceHub.getInstance().serverRepository)
        ).get(ReportViewModel::class.java)
    }

    override fun observerEvent() {
        // On false the dialog closes but the activity stays open, so the user can edit and submit
        // again.
        mViewModel?.resultLiveData?.observe(this) {
            loadingDialog.dismiss()
            if (it) {
                ToastUtils.showMessage("提交成功")
                finish()
            }
        }
    }

    override fun registerEvent() {
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }
        findViewById<RadioGroup>(R.id.rgType).setOnCheckedChangeListener { _, checkedId ->
            selectedType = when (checkedId) {
                R.id.rbSpam -> "spam" //垃圾广告
                R.id.rbFraudCrime -> "fraud_crime" //诈骗
                R.id.rbPoliticalRumors -> "political_rumors" //政治谣言
                R.id.rbTerrorBlood -> "terror_blood" //暴力血腥
                R.id.rbHarassment -> "harassment" //人身攻击
                else -> "other" //其他
            }
        }
        findViewById<QMUIRoundButton>(R.id.btSummit).setOnClickListener {
            if (TextUtils.isEmpty(selectedType)) {
                ToastUtils.showMessage("请选择举报类型")
                return@setOnClickListener
            }
            val etReason = findViewById<EditText>(R.id.etReason)
            if (TextUtils.isEmpty(etReason.text.toString())) {
                ToastUtils.showMessage("请输入举报原因")
                return@setOnClickListener
            }
            // Server id wins, so if both extras are set only the server report is submitted; if
            // neither is set, nothing is sent and no dialog appears.
            if (!TextUtils.isEmpty(serverId)) {
                loadingDialog.show()
                mViewModel?.submitServerReport(serverId, etReason.text.toString(), selectedType!!)
            } else if (!TextUtils.isEmpty(userId)) {
                loadingDialog.show()
                mViewModel?.submitUserReport(userId, etReason.text.toString(), selectedType!!)
            }
        }
    }

    override fun unregisterEvent() {

    }

    override fun getLayoutId(): Int = R.layout.user_activity_report
}
