/*
 * Screen for creating a channel inside a server category, reached by the route path above. The
 * server and category ids come from intent extras and are given to a CreateChannelViewModel
 * through its Factory. The toolbar button checks the title, shows the submit dialog and asks the
 * view model to create the channel. The view model's LiveData then closes the dialog; on success
 * the channel is passed on as a ChannelArg, a toast is shown and the screen finishes.
 */
package com.u17173.ark_client_android.page.channel.manager.create

import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.chat.events.ChannelArg
import app.data.ServiceHub
import app.util.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.manager.base.BaseOperationChannelActivity
import com.u17173.ark_client_android.page.channel.manager.base.CreateMessagePermissionOptionDialog
import com.u17173.ark_client_android.page.channel.manager.base.VisitPermissionOptionDialog
import f.m.a.a
import kotlinx.android.synthetic.main.channel_activity_create_and_modify.*

@Route(path = "/page/channel/manager/create")
open class CreateChannelActivity : BaseOperationChannelActivity<CreateChannelViewModel>() {

    override val speakPermissionDialog by lazy {
        CreateMessagePermissionOptionDialog.newInstance(true)
    }

    override val visitPermissionDialog by lazy {
        VisitPermissionOptionDialog.newInstance(true)
    }

    // A missing extra gives an empty id rather than null, so the view model always receives a
    // String.
    private val serverId by lazy {
        intent?.getStringExtra("server_id_params") ?: ""
    }

    private val categoryId by lazy {
        intent?.getStringExtra("category_id_params") ?: ""
    }

    override fun initView() {
        super.initView()
        toolbarTitle.text = "创建频道"
        // A new channel starts with the subscribe type not selected.
        refreshChannelTypeSelected(isSelectedSubscribe = false)
    }

    override fun observerData() {
        super.observerData()
        mViewModel?.channelLiveData?.observe(this, Observer {
            // The dialog closes on both outcomes, and a null value means the request failed, so
            // the screen stays open for another try.
            submitTipDialog.dismiss()
            if (it != null) {
                a.b(ChannelArg::class.java).post(ChannelArg(it))
                ToastUtils.showMessage("创建频道成功")
                finish()
            }
        })
    }

    override fun registerEvent() {
        super.registerEvent()
        toolbarCreate.setOnClickListener {
            // TextUtils.isEmpty treats both null and zero-length text as empty, so no request is
            // sent without a title.
            if (TextUtils.isEmpty(tvChannelTitle.text)) {
                ToastUtils.showMessage("频道名称不能为空")
                return@setOnClickListener
            }
            submitTipDialog.show()
            mViewModel?.createChannel()
        }
    }

    override fun observerEvent() {

    }

    override fun unregisterEvent() {

    }

    override fun getLayoutId(): Int {
        return R.layout.channel_activity_create_and_modify
    }

    override fun getViewModel(): CreateChannelViewModel {
        return ViewModelProvider(this,
            CreateChannelViewModel.Factory(serverId,
                categoryId,
                ServiceHub.instance.serverRepository,
                ServiceHub.instance.channelRepository)).get(CreateChannelViewModel::class.java)
    }
}
