/*
 * Lets a user change a server's search visibility, default channel and default arrival channel,
 * and shows its join-validation type. Every edit mutates the single PostServer read from the
 * intent, and submitServerUpdate sends it at once. A loading dialog stays up until serverLiveData
 * emits, which then rebroadcasts the result as a ServerVmHolder. The channel list from
 * channelsLiveData fills one shared picker sheet, and the selectingReachedChannel flag decides
 * which field a pick writes. Validation changes made on the validation page come back as
 * ServerVmRefHolder events and are merged and rebroadcast.
 */
package com.u17173.ark_client_android.page.server.setting.manager

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.vm.ChannelVm
import app.bus.EventBus as LiveEvents
import app.chat.events.ServerVmHolder
import app.chat.events.ServerVmRefHolder
import app.util.ToastUtils
import app.net.PlatformConfigs
import app.navigation.page.ServerValidateRoute
import app.data.ServiceHub
import kotlinx.android.synthetic.main.server_activity_manager.*

@Route(path = "/page/server/setting/manager")
class ServerManagerActivity : BaseActivity<ServerManagerViewModel>() {
    // One instance serves every update: submitServerUpdate shows it and only the serverLiveData
    // observer dismisses it.
    private val loadingDialog: QMUITipDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(1)
            .setTipWord("正在更新中")
            .create(true)
    }
    // Rebuilt on each channelsLiveData emission and null before the first one, so tapping a
    // channel row does nothing until channels have loaded.
    private var bottomSheet: QMUIBottomSheet? = null
    // Set just before the picker opens: true from the arrival-channel row, false from the
    // default-channel row or the switch. showChannelPicker reads it to choose the target field.
    private var selectingReachedChannel = false

    // Sheet positions 0, 1 and 2 are stored directly as searchType and match the mapping in
    // initView. The cancel button is not counted as an item.
    private val searchTypeSheet: QMUIBottomSheet by lazy {
        QMUIBottomSheet.BottomListSheetBuilder(this)
            .let {
                it.setAddCancelBtn(true)
                it.addItem("群名关键字、邀请码、暗号可查找")
                it.addItem("仅邀请码、暗号可查找")
                it.addItem("不允许被找到")
                it.setOnSheetItemClickListener { sheet, _, position, _ ->
                    tvSearchType.text = when (position) {
                        0 -> "群名关键字、邀请码、暗号可查找"
                        1 -> "仅邀请码、暗号可查找"
                        else -> "不允许被找到"
                    }
                    // If postServer is null, only the label changes, and submitServerUpdate sends
                    // nothing.
                    postServer?.searchType = position
                    sheet.dismiss()
                    submitServerUpdate()
                }
                it.build()
            }
    }

    // params
    private val serverId: String by lazy {
        intent?.getStringExtra("server_id_params") ?: ""
    }
    private val defaultChannelTitle: String by lazy {
        intent?.getStringExtra("default_channel_title_params") ?: ""
    }
    private val defaultReachedChannelTitle: String by lazy {
        intent?.getStringExtra("default_reached_channel_title_params") ?: ""
    }
    // Lazy, so the stripping runs once and every handler edits the same object afterwards. The CDN
    // prefix is cut off icon and cover URLs so that updates carry bare keys. For example, with a
    // 20-character CDN base, the first 20 characters are dropped. Empty or null keys become "".
    private val postServer: PostServer? by lazy {
        (intent?.getParcelableExtra("post_server_params") as PostServer?)?.let {
            it.iconKey = if (TextUtils.isEmpty(it.iconKey)) "" else it.iconKey?.substring(PlatformConfigs.cdnUrl.url.length)
            it.coverKey = if (TextUtils.isEmpty(it.coverKey)) "" else it.coverKey?.substring(PlatformConfigs.cdnUrl.url.length)
            it
        }
    }
    // A missing extra falls back to "none", which showVerificationType shows with the same label
    // as any unknown type.
    private val serverValidationType: String by lazy {
        intent?.getStringExtra("server_validation_type_setting_params")
            ?: "none"
    }

    override fun getLayoutId(): Int = R.layout.server_activity_manager

    override fun initView() {
        // default channel
        tvDefaultChannel.text = "# $defaultChannelTitle"
        // search type
        tvSearchType.text = when (postServer?.searchType) {
            0 -> "群名关键字、邀请码、暗号可查找"
            1 -> "仅邀请码、暗号可查找"
            2 -> "不允许被找到"
            else -> ""
        }
        // The switch starts on only when the arrival channel id is neither null nor 0, and 0 is
        // the value the switch-off branch writes.
        findViewById<CheckBox>(R.id.switchWelcome).isChecked = (postServer?.defaultReachedChannelId != null && postServer?.defaultReachedChannelId != 0)
        // The arrival-channel row is visible only while the switch is on.
        findViewById<RelativeLayout>(R.id.rlDefaultReachedChannel).visibility = if (findViewById<CheckBox>(R.id.switchWelcome).isChecked) View.VISIBLE else View.GONE
        if (findViewById<CheckBox>(R.id.switchWelcome).isChecked) {
            findViewById<TextView>(R.id.tvDefaultReachedChannel).text = "# $defaultReachedChannelTitle"
        }
        showVerificationType(serverValidationType)
    }

    override fun registerEvent() {
        findViewById<RelativeLayout>(R.id.rlFindType).setOnClickListener {
            searchTypeSheet.show()
        }
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.rlVerificationType).setOnClickListener {
            // Opens the validation page only when postServer exists. Its result returns through
            // the ServerVmRefHolder observer in observerEvent.
            postServer?.also { server -> ServerValidateRoute.navigate(serverId, server) }
        }
        findViewById<RelativeLayout>(R.id.rlDefaultReachedChannel).setOnClickListener {
            selectingReachedChannel = true
            bottomSheet?.show()
        }
        findViewById<CheckBox>(R.id.switchWelcome).setOnCheckedChangeListener { _, isChecked ->
            selectingReachedChannel = false
            // Turning the switch on picks the first loaded channel as the arrival channel and
            // submits it straight away, without opening the picker.
            if (isChecked) {
                // An empty loaded list returns here before any view change or submit.
                if (mViewModel?.channelsLiveData?.value?.isEmpty() == true) {
                    ToastUtils.showMessage("频道未加载成功，退出后重试")
                    return@setOnCheckedChangeListener
                }

                findViewById<RelativeLayout>(R.id.rlDefaultReachedChannel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvDefaultReachedChannel).text = "# ${mViewModel?.channelsLiveData?.value?.firstOrNull()?.title}"
                // The first channel's id is parsed as an Int, and a missing or non-numeric id
                // becomes 0, the same value as "off".
                postServer?.defaultReachedChannelId = mViewModel?.channelsLiveData?.value?.firstOrNull()?.id?.toIntOrNull() ?: 0
                submitServerUpdate()
            } else {
                findViewById<RelativeLayout>(R.id.rlDefaultReachedChannel).visibility = View.GONE
                // reset
                postServer?.defaultReachedChannelId = 0
                submitServerUpdate()
            }
        }
        findViewById<RelativeLayout>(R.id.rlDefaultChannel).setOnClickListener {
            selectingReachedChannel = false
            bottomSheet?.show()
        }
    }

    override fun unregisterEvent() {
    }

    override fun getViewModel(): ServerManagerViewModel {
        return ViewModelProvider(this, ServerManagerViewModelFactory(serverId, ServiceHub.getInstance().serverRepository)).get(ServerManagerViewModel::class.java)
    }

    override fun observerData() {
        mViewModel?.also {
            // Each emission replaces bottomSheet, so the picker always lists the latest channels,
            // in list order.
            it.channelsLiveData.observe(this, Observer { list ->
                showChannelPicker(list.orEmpty())
            })
            // A null value means the update failed. A success is rebroadcast as a ServerVmHolder
            // so other screens receive the updated server.
            it.serverLiveData.observe(this, Observer { serverVm ->
                loadingDialog.dismiss()
                if (serverVm != null) {
                    LiveEvents.get(ServerVmHolder::class.java).post(ServerVmHolder(serverVm))
                    ToastUtils.showMessage("更新成功")
                } else {
                    ToastUtils.showMessage("更新失败，请重试")
                }
            })
        }
    }

    override fun observerEvent() {
        LiveEvents.get(ServerVmRefHolder::class.java).observe(this, Observer { vmHolder ->
            showVerificationType(vmHolder.serverVm.serverValidationVm?.type ?: "none")
            mViewModel?.let { vm ->
                vm.serverLiveData.value?.serverValidationVm = vmHolder.serverVm.serverValidationVm
            }
            // The rebroadcast forwards the received server as a ServerVmHolder, the same event a
            // successful update posts.
            LiveEvents.get(ServerVmHolder::class.java).post(ServerVmHolder(vmHolder.serverVm))
        })
    }

    /**
     * 创建第二级数据，设置默认频道和默认到达频道
     */
    private fun showChannelPicker(channels: List<ChannelVm>) {
        bottomSheet = QMUIBottomSheet.BottomListSheetBuilder(this)
            .let {
                it.setAddCancelBtn(false)
                // Titles are added in the same order as channels, so a sheet position indexes
                // straight into channels.
                val itemArray = mutableListOf<String>()
                channels.forEach { ch ->
                    itemArray.add("# ${ch.title}")
                }

                itemArray.forEach { title -> it.addItem(title) }
                it.setOnSheetItemClickListener { sheet, itemView, position, tag ->
                    if (!channels[position].canVisited) {
                        ToastUtils.showRes(R.string.channel_private_deny_any)
                        return@setOnSheetItemClickListener
                    }

                    if (selectingReachedChannel) {
                        // A blank title leaves the previous label in place, but the id is still
                        // written and submitted.
                        if (!TextUtils.isEmpty(channels[position].title)) {
                            findViewById<TextView>(R.id.tvDefaultReachedChannel).text =
                                "# ${channels[position].title}"
                        }
                        postServer?.defaultReachedChannelId = channels[position].id?.toIntOrNull()
                        submitServerUpdate()
                    } else {
                        if (!TextUtils.isEmpty(channels[position].title)) {
                            findViewById<TextView>(R.id.tvDefaultChannel).text = "# ${channels[position].title}"
                        }
                        postServer?.defaultChannelId = channels[position].id?.toInt() ?: 0
                        submitServerUpdate()
                    }
                    // The sheet is hidden rather than rebuilt, so it can be shown again until
                    // channelsLiveData next emits.
                    bottomSheet?.hide()
                }
                it.build()
            }
    }

    // The whole PostServer is sent each time, so every update also carries the fields that did not
    // change.
    private fun submitServerUpdate() {
        postServer?.also {
            loadingDialog.show()
            mViewModel?.updateServer(it)
        }
    }

    // Maps the validation type string to its label. Both "none" and any unrecognised value get the
    // open-join label.
    private fun showVerificationType(serverValidationType: String) {
        findViewById<TextView>(R.id.tvVerificationType).also {
            it.text = when (serverValidationType) {
                "none" -> "允许任何人加入"
                "correct_answer" -> "回答正确问题后，自动加入"
                "reject_all" -> "不允许任何人加入"
                "answer" -> "回答问题后，自动加入"
                "answers" -> "回答问卷(多题)后，自动加入"
                "image_answer" -> "参与图片问卷后，自动加入"
                else -> "允许任何人加入"
            }
        }
    }
}
