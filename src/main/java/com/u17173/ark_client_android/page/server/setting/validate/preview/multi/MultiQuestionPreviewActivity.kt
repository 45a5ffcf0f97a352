/*
 * Shows a questionnaire of validation questions and, unless in preview mode, submits the user's
 * answers together with an invite code. The launching intent supplies the question text, server
 * id, invite code and preview flag, and the first two go into the view model through its factory.
 * When questionsLiveData emits, the questions fill the QuestionnaireLayout. Tapping save collects
 * the answers, shows the loading dialog and asks the view model to submit. A serverLiveData
 * emission always closes the dialog; a non-null server is posted as a ServerVmPlaceholderEvent, a
 * success toast is shown and the activity finishes.
 */
package com.u17173.ark_client_android.page.server.setting.validate.preview.multi

import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R

import app.chat.events.ServerVmPlaceholderEvent
import app.data.ServiceHub
import app.util.ToastUtils
import app.bus.EventBus

@Route(path = "/page/server/setting/validate/preview/multi")
class MultiQuestionPreviewActivity : BaseStateActivity<MultiQuestionPreviewViewModel>() {

    /**
     * Each missing intent extra falls back to an empty string or false, so the factory and the
     * submit call never receive null.
     */
    private val questionText: String by lazy {
        intent?.getStringExtra("question_text_params") ?: ""
    }

    private val isPreview: Boolean by lazy {
        intent?.getBooleanExtra("is_preview_params", false) ?: false
    }

    private val serverId: String by lazy {
        intent?.getStringExtra("server_id_params") ?: ""
    }

    private val inviteCode: String by lazy {
        intent?.getStringExtra("invite_code_params") ?: ""
    }

    /**
     * Built on first use and reused for every submission; the serverLiveData observer dismisses it
     * on both success and failure.
     */
    private val loadingDialog by lazy {
        QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在更新中")
                .create(true)
    }

    override fun getLayoutId(): Int = R.layout.server_activity_setting_validate_multi_question_preview

    override fun getViewModel(): MultiQuestionPreviewViewModel {
        return ViewModelProvider(this, MultiQuestionPreviewViewModel.Factory(
                ServiceHub.getInstance().serverRepository,
                questionText,
                serverId)).get(MultiQuestionPreviewViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Adjust-resize makes the window shrink when the keyboard opens, so the keyboard does not
        // cover the answer fields.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onCreate(savedInstanceState)
    }

    override fun observerData() {
        super.observerData()
        mViewModel?.run {
            questionsLiveData.observe(this@MultiQuestionPreviewActivity, Observer {
                val questionnaireLayout = findViewById<QuestionnaireLayout>(R.id.questionnaireLayout)
                questionnaireLayout.setQuestions(it)
            })

            serverLiveData.observe(this@MultiQuestionPreviewActivity, Observer {
                loadingDialog.dismiss()
                // A null value means the submission failed, because the view model's error branch
                // posts null; the activity stays open so the user can try again.
                if (null == it) return@Observer
                EventBus.get(ServerVmPlaceholderEvent::class.java).post(ServerVmPlaceholderEvent(it))
                ToastUtils.showMessage("加入群组成功")
                finish()
            })
        }
    }

    override fun initView() {

    }

    override fun registerEvent() {
        findViewById<QMUIRoundButton>(R.id.toolbarSave).setOnClickListener {
            // The preview check runs before the answers are collected, so in preview mode the
            // loading dialog never appears.
            if (isPreview) {
                ToastUtils.showMessage("正在预览中，不能提交")
                return@setOnClickListener
            }
            // If getSummitQuestionAndAnswers returns null, nothing is submitted and no message is
            // shown; a non-null list becomes `this` inside run.
            findViewById<QuestionnaireLayout>(R.id.questionnaireLayout).getSummitQuestionAndAnswers()?.run {
                loadingDialog.show()
                mViewModel?.submitAnswers(this, inviteCode)
            }
        }

        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }
    }

    override fun unregisterEvent() {

    }

    override fun observerEvent() {

    }

}
