/*
 * Screen for editing an existing channel, reached by the route path above. The ids and the current
 * channel settings arrive as intent extras, and initView fills the title, intro, type and private
 * switch from that CreateChannelBody. The same body, together with the ids and repositories, goes
 * to ModifyChannelViewModel through its Factory. The toolbar button checks the title, shows the
 * submit dialog and calls updateChannel. A non-null result is passed on as a ChannelDetailEvent
 * before the screen finishes.
 */
package com.u17173.ark_client_android.page.channel.manager.modify

import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.chat.events.ChannelDetailEvent
import app.data.ServiceHub
import app.util.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.u17173.ark_client_android.page.channel.manager.base.BaseOperationChannelActivity
import com.u17173.ark_client_android.page.channel.manager.base.CreateMessagePermissionOptionDialog
import com.u17173.ark_client_android.page.channel.manager.base.VisitPermissionOptionDialog
import com.u17173.ark_data.model.CreateChannelBody
import f.m.a.a
import kotlinx.android.synthetic.main.channel_activity_create_and_modify.*

@Route(path = "/page/channel/manager/modify")
class ModifyChannelActivity : BaseOperationChannelActivity<ModifyChannelViewModel>() {

    // This passes false where the create screen passes true to the same dialog factory.
    override val speakPermissionDialog by lazy {
        CreateMessagePermissionOptionDialog.newInstance(false)
    }

    override val visitPermissionDialog by lazy {
        VisitPermissionOptionDialog.newInstance(false)
    }

    private val serverId by lazy {
        intent?.getStringExtra("server_id_params") ?: ""
    }

    private val channelId by lazy {
        intent?.getStringExtra("channel_id_params") ?: ""
    }

    private val categoryId by lazy {
        intent?.getStringExtra("category_id_params") ?: ""
    }

    // Without the parcelable extra, an empty CreateChannelBody is used, so the form starts blank.
    // The lazy delegate caches it, so initView and getViewModel share one object.
    private val createChannelBody by lazy {
        intent?.getParcelableExtra<CreateChannelBody>("create_channel_body_params") ?: CreateChannelBody()
    }

    override fun initView() {
        super.initView()
        toolbarTitle.text = "修改频道"

        createChannelBody.run {
            tvChannelTitle.text = title
            tvChannelInfo.text = intro
            refreshChannelTypeSelected(isSelectedSubscribe = isSubscribeChannel, first = true)
            // The switch is checked when the channel is not hidden from users who are denied
            // visit, the inverse of hideWhenDenyVisit.
            cbSwitchPrivateChannel.isChecked = !hideWhenDenyVisit
        }
    }

    override fun observerData() {
        super.observerData()
        mViewModel?.channelLiveData?.observe(this, Observer {
            // A null value leaves the screen open with the dialog closed.
            submitTipDialog.dismiss()
            if (it != null) {
                a.b(ChannelDetailEvent::class.java).post(ChannelDetailEvent(it))
                ToastUtils.showMessage("频道修改成功")
                finish()
            }
        })
    }

    override fun registerEvent() {
        super.registerEvent()
        toolbarCreate.setOnClickListener {
            if (TextUtils.isEmpty(tvChannelTitle.text)) {
                ToastUtils.showMessage("频道名称不能为空")
                return@setOnClickListener
            }
            submitTipDialog.show()
            mViewModel?.updateChannel()
        }
    }

    override fun getViewModel(): ModifyChannelViewModel {
        return ViewModelProvider(this,
            ModifyChannelViewModel.Factory(serverId,
                channelId,
                categoryId,
                ServiceHub.instance.serverRepository,
                ServiceHub.instance.channelRepository,
                createChannelBody)).get(ModifyChannelViewModel::class.java)
    }
}
