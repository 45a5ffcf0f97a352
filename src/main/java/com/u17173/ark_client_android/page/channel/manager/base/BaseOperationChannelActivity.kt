/*
 * Provides shared screen logic for creating or editing a channel: subclasses supply the view model
 * and the two permission dialogs, and this base wires the layout's views to them. Name and intro
 * edits go through lazily built edit dialogs that check the input, show it and write it into the
 * view model's createChannelBody. The chat/subscribe cards, the permission LiveData observers and
 * the private-channel checkbox, which stores the inverse of its checked state as
 * hideWhenDenyVisit, keep the body and views in step. Writes to the body are skipped when the view
 * model or body is null.
 */
package com.u17173.ark_client_android.page.channel.manager.base

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import app.dialog.CommonDialog
import shared.common.ui.widget.dialog.DialogShower
import app.util.ToastUtils

abstract class BaseOperationChannelActivity<T : BaseOperationChannelViewModel> :
    BaseActivity<T>() {

    /**
     * Supplied by each subclass and shown from the speak and visit permission rows in
     * registerEvent.
     */
    abstract val speakPermissionDialog: CreateMessagePermissionOptionDialog
    abstract val visitPermissionDialog: VisitPermissionOptionDialog

    override fun getLayoutId(): Int = R.layout.channel_activity_create_and_modify

    /**
     * Built once and reused; the positive button only closes the dialog, while the negative button
     * runs the checks and saves the name.
     */
    private val channelNameDialog: CommonDialog.EditBuilder by lazy {
        CommonDialog.EditBuilder(this)
            .withTitle("频道名称")
            .withInfo("频道名称不能超过24个字符")
            .withPositiveListener(NameDialogCancelAction())
            .withNegativeListener(object : CommonDialog.ClickListener {
                override fun onClick(commonDialog: CommonDialog) {
                    val input = commonDialog.input

                    when {
                        TextUtils.isEmpty(input?.trim()) -> {
                            ToastUtils.showMessage("频道名称不能为空")
                            return
                        }
                        // A null input already hit the empty branch, so input is non-null here;
                        // the limit counts untrimmed characters, so 24 passes and 25 is rejected,
                        // and the saved title keeps any surrounding spaces.
                        input!!.length > 24 -> {
                            ToastUtils.showMessage("频道名称不能超过24个字符")
                            return
                        }
                    }

                    findViewById<TextView>(R.id.tvChannelTitle).text = input
                    mViewModel?.createChannelBody?.title = input
                    commonDialog.hideKeyboard()
                    commonDialog.dismiss()
                }
            })

    }

    /**
     * Same flow as the name dialog with a 160-character limit, writing to tvChannelInfo and the
     * body's intro.
     */
    val channelIntroDialog: CommonDialog.EditBuilder by lazy {
        CommonDialog.EditBuilder(this)
            .withTitle("频道简介")
            .withInfo("频道简介不能超过160个字符")
            .withPositiveListener(IntroDialogCancelAction())
            .withNegativeListener(object : CommonDialog.ClickListener {
                override fun onClick(commonDialog: CommonDialog) {
                    val input = commonDialog.input

                    when {
                        TextUtils.isEmpty(input?.trim()) -> {
                            ToastUtils.showMessage("频道简介不能为空")
                            return
                        }
                        input!!.length > 160 -> {
                            ToastUtils.showMessage("频道简介不能超过160个字符")
                            return
                        }
                    }

                    findViewById<TextView>(R.id.tvChannelInfo).text = input
                    mViewModel?.createChannelBody?.intro = input
                    commonDialog.hideKeyboard()
                    commonDialog.dismiss()
                }
            })
    }

    /**
     * Lazily created loading tip whose text reads "submitting".
     */
    val submitTipDialog: QMUITipDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在提交中")
            .create(true)
    }

    /**
     * Rounds both channel type cards and gives them a 1dp border; refreshChannelTypeSelected sets
     * their border colors.
     */
    override fun initView() {
        findViewById<QMUIRelativeLayout>(R.id.rlChannelChatType).run {
            setRadius(ScreenUtil.dp2px(5F))
            setBorderWidth(ScreenUtil.dp2px(1F))
        }

        findViewById<QMUIRelativeLayout>(R.id.rlChannelSubscribeType).run {
            setRadius(ScreenUtil.dp2px(5F))
            setBorderWidth(ScreenUtil.dp2px(1F))
        }
    }

    /**
     * Skips work when the body already has the requested type, unless first is true, which forces
     * the initial paint. Example: with isSubscribeChannel false, a call with false returns at
     * once, but a call with false and first true draws the chat card as selected. A null view
     * model or body makes the comparison false, so the views still update.
     */
    fun refreshChannelTypeSelected(isSelectedSubscribe: Boolean, first: Boolean = false) {
        if (mViewModel?.createChannelBody?.isSubscribeChannel == isSelectedSubscribe && !first) return

        if (isSelectedSubscribe) {
            findViewById<QMUIRelativeLayout>(R.id.rlChannelChatType).setBorderColor((ResourcesUtil.getColor(R.color.gray_line)))
            findViewById<View>(R.id.channelChatTypeSelectedView).visibility = View.GONE
            findViewById<QMUIRelativeLayout>(R.id.rlChannelSubscribeType).setBorderColor(
                ResourcesUtil.getColor(
                    R.color.blue
                )
            )
            findViewById<View>(R.id.channelSubscribeTypeSelectedView).visibility = View.VISIBLE
        } else {
            findViewById<QMUIRelativeLayout>(R.id.rlChannelSubscribeType).setBorderColor(
                ResourcesUtil.getColor(
                    R.color.gray_line
                )
            )
            findViewById<View>(R.id.channelSubscribeTypeSelectedView).visibility = View.GONE

            findViewById<QMUIRelativeLayout>(R.id.rlChannelChatType).setBorderColor(
                ResourcesUtil.getColor(
                    R.color.blue
                )
            )
            findViewById<View>(R.id.channelChatTypeSelectedView).visibility = View.VISIBLE
        }
        // The body is updated after drawing, so the early return above compares against the last
        // drawn choice.
        mViewModel?.createChannelBody?.isSubscribeChannel = isSelectedSubscribe
    }

    /**
     * Type 1 means only the owner may speak, 2 only chosen roles, and any other value everyone.
     */
    private fun setSpeakPermissionText(type: Int) {
        findViewById<TextView>(R.id.tvChannelSpeakPermission).text = when (type) {
            1 -> "仅群主可发言"
            2 -> "仅指定角色可发言"
            else -> "全员可发言"
        }
    }

    private fun setVisitPermissionText(type: Int) {
        findViewById<TextView>(R.id.tvVisitPermission).text = when (type) {
            1 -> "仅群主可访问"
            2 -> "仅指定角色可访问"
            else -> "全员可访问"
        }
    }

    override fun observerData() {
        mViewModel?.run {
            createPermissionTypeLiveData.observe(this@BaseOperationChannelActivity, Observer {
                setSpeakPermissionText(it)
            })

            visitPermissionTypeLiveData.observe(this@BaseOperationChannelActivity, Observer {
                setVisitPermissionText(it)
                // The public-show row only applies when visiting is limited to chosen roles (type
                // 2).
                if (it == 2) {
                    findViewById<RelativeLayout>(R.id.rlPublicShow).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.rlPublicShow).visibility = View.GONE
                }
            })
        }
    }

    override fun observerEvent() {

    }

    override fun registerEvent() {
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvChannelTitle).setOnClickListener {
            // The current text is passed as the input hint, and a fresh dialog is created from the
            // same builder on every tap.
            channelNameDialog.apply {
                withInputHint(findViewById<TextView>(R.id.tvChannelTitle).text.toString())
                create().show()
            }
        }

        findViewById<TextView>(R.id.tvChannelInfo).setOnClickListener {
            channelIntroDialog.apply {
                withInputHint(findViewById<TextView>(R.id.tvChannelInfo).text.toString())
                create().show()
            }
        }

        // Tapping the already selected card does nothing because of the early return in
        // refreshChannelTypeSelected.
        findViewById<QMUIRelativeLayout>(R.id.rlChannelSubscribeType).setOnClickListener {
            refreshChannelTypeSelected(true)
        }
        findViewById<QMUIRelativeLayout>(R.id.rlChannelChatType).setOnClickListener {
            refreshChannelTypeSelected(false)
        }

        // 访问权限
        findViewById<TextView>(R.id.tvVisitPermission).setOnClickListener {
            DialogShower.show(visitPermissionDialog, supportFragmentManager)
        }

        // 发言权限
        findViewById<TextView>(R.id.tvChannelSpeakPermission).setOnClickListener {
            DialogShower.show(speakPermissionDialog, supportFragmentManager)
        }

        // 显示私密频道
        findViewById<CheckBox>(R.id.cbSwitchPrivateChannel).setOnCheckedChangeListener { _, isChecked ->
            mViewModel?.createChannelBody?.hideWhenDenyVisit = !isChecked
        }
    }

    override fun unregisterEvent() {

    }
}
