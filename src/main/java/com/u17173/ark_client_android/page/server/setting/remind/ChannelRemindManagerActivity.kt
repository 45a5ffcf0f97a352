/*
 * Lists a server's channels with a notification toggle on each row and an "all channels" checkbox,
 * and keeps the rows, the checkbox and other screens in step with the view model. A row tap or a
 * checkbox click shows the loading dialog and calls the view model. The observers set up in
 * observerData dismiss the dialog when a result arrives, redraw the rows and post a
 * ChannelListEvent. A tip banner stays visible until the user confirms it, and that confirmation
 * is stored so the banner does not appear again.
 */
package com.u17173.ark_client_android.page.server.setting.remind

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.ChannelVm
import app.util.PlatformSettings
import app.chat.events.ChannelListEvent
import app.data.ServiceHub
import app.bus.EventBus
import kotlinx.android.synthetic.main.server_activity_channel_remind_manager.*

@Route(path = "/page/server/setting/remind")
class ChannelRemindManagerActivity : BaseStateActivity<ChannelRemindManagerViewModel>() {

    // Falls back to an empty string when the extra is missing. It is first read in getViewModel,
    // where it is passed to the factory.
    private val serverId by lazy {
        intent?.getStringExtra("server_id_params") ?: ""
    }
    // Internal so that SelectAllObserver can redraw the rows after a batch change.
    internal val adapter by lazy {
        MultiTypeAdapter()
    }
    private val itemDecoration by lazy {
        ChannelGroupRemindItemDecoration()
    }
    // Shown before each toggle request and dismissed by the observers when the result comes back;
    // internal so that SelectAllObserver can dismiss it too.
    internal val tipDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在修改中")
            .create(true)
    }

    override fun initView() {
        rvChannel.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvChannel.adapter = adapter
        rvChannel.addItemDecoration(itemDecoration)
        // The binder reports the adapter position, which the view model returns in channelUpdate
        // so that only that row is redrawn.
        adapter.register(ChannelVm::class.java, ChannelRemindSettingViewBinder {
                channel, position ->
                tipDialog.show()
                mViewModel?.toggleNotify(channel, position)

        })
        flTips.setRadiusAndShadow(ScreenUtil.dp2px(7f), ScreenUtil.dp2px(7f), (0.9f))
        toolbarTitle.text = "频道提醒"
        // The banner shows only while the stored flag is false; btOk sets the flag to true.
        if (!PlatformSettings.getInstance()
                .getBoolean("show_message_notification_manager")
        ) {
            flTips.visibility = View.VISIBLE
        }

    }

    override fun getViewModel(): ChannelRemindManagerViewModel {
        return ViewModelProvider(
            this,
            ChannelRemindManagerViewModel.Factory(ServiceHub.getInstance().serverRepository,serverId)
        )[ChannelRemindManagerViewModel::class.java]
    }

    override fun observerData() {
        super.observerData()
        mViewModel?.channels?.observe(this,{
            channelList->
            itemDecoration.setChannels(channelList)
            adapter.items = channelList
            adapter.notifyDataSetChanged()
        })
        mViewModel?.channelUpdate?.observe(this,{
                channelPair->
            tipDialog.dismiss()
            // The row is redrawn either way, so a failed request shows the unchanged value again.
            // A null channel posts no event.
            adapter.notifyItemChanged(channelPair.second)
            channelPair.first?.let {
                EventBus
                    .get(ChannelListEvent::class.java)
                    .post(ChannelListEvent(listOf(it)))
            }
        })

        mViewModel?.batchNotifyResult?.observe(this, SelectAllObserver(mViewModel!!,this))
        // The checkbox follows the view model's value, so it is corrected even when the change
        // came from single-row toggles.
        mViewModel?.allNotified?.observe(this,{
            cbAllChannel.isChecked = it
        })
    }

    override fun observerEvent() {
        btOk.setOnClickListener {
            flTips.visibility = View.GONE
            PlatformSettings.getInstance().putBoolean(
                "show_message_notification_manager",
                true
            )
        }
        toolbarLeftIcon.setOnClickListener {
            finish()
        }
    }

    override fun registerEvent() {
        // A CheckBox flips its own state before the click listener runs, so isChecked here is the
        // newly requested value.
        cbAllChannel.setOnClickListener {
            tipDialog.show()
            mViewModel?.setAllNotified(cbAllChannel.isChecked)
        }
    }

    override fun unregisterEvent() {

    }

    override fun getLayoutId(): Int {
        return R.layout.server_activity_channel_remind_manager
    }


}
