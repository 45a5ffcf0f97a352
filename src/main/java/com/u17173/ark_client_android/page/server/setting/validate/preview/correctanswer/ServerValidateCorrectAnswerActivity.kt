/*
 * Displays a validation question taken from the intent, collects the typed answer and hands it to
 * ServerValidateCorrectAnswerViewModel along with the invite code and server id from the intent. A
 * loading dialog is visible from submission until serverLiveData emits. When the emitted server is
 * non-null, it is posted as a ServerVmPlaceholderEvent and the activity finishes; a null value
 * only hides the dialog.
 */
package com.u17173.ark_client_android.page.server.setting.validate.preview.correctanswer

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.chat.events.ServerVmPlaceholderEvent
import app.data.ServiceHub
import app.bus.EventBus
import app.util.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import kotlinx.android.synthetic.main.server_activity_validate_correct_answer.*

@Route(path = "/page/server/setting/validate/preview/correctanswer")
class ServerValidateCorrectAnswerActivity : BaseActivity<ServerValidateCorrectAnswerViewModel>() {

    // The lazy delegate builds this dialog on the first show or dismiss call, and each later
    // submission reuses it.
    private val tipDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在更新中")
            .create(true)
    }
    // Missing extras become empty strings, so the question label and the submit call always get a
    // non-null value.
    private val questionText by lazy { intent?.getStringExtra("question_text_params") ?: "" }
    private val serverId by lazy { intent?.getStringExtra("server_id_params") ?: "" }
    private val inviteCode by lazy { intent?.getStringExtra("invite_code_params") ?: "" }

    override fun getLayoutId(): Int {
        return R.layout.server_activity_validate_correct_answer
    }

    override fun initView() {
        tvQuestion.text = questionText
    }

    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener { finish() }
        toolbarSave.setOnClickListener {
            // The check only catches an empty field; whitespace such as "  " counts as an answer
            // and is submitted as typed.
            if (etAnswer.text.isNullOrEmpty()) {
                ToastUtils.showMessage("答案不能为空")
                return@setOnClickListener
            }
            // It is shown before submitting because the serverLiveData observer is the only place
            // that dismisses it.
            tipDialog.show()
            mViewModel?.submitAnswer(questionText, etAnswer.text.toString(),inviteCode)
        }
    }

    override fun getViewModel(): ServerValidateCorrectAnswerViewModel {
        // The server id from the intent reaches the view model only through this factory, and
        // ViewModelProvider returns the existing instance for this activity after recreation.
        return ViewModelProvider(
            this,
            ServerValidateCorrectAnswerViewModel.Factory(
                ServiceHub.instanceHolder.serverRepository,
                serverId
            )
        ).get(ServerValidateCorrectAnswerViewModel::class.java)
    }

    override fun observerData() {
        mViewModel?.serverLiveData?.observe(this, Observer {
            tipDialog.dismiss()
            // On null, the dialog is already dismissed, but the activity neither posts the event
            // nor finishes, so another attempt is possible.
            if (it == null) {
                return@Observer
            }
            EventBus.get(ServerVmPlaceholderEvent::class.java).post(
                ServerVmPlaceholderEvent(
                    serverVm = it
                )
            )
            ToastUtils.showMessage("加入群组成功")
            finish()
        })
    }

    override fun observerEvent() {
    }

    override fun unregisterEvent() {
    }
}
