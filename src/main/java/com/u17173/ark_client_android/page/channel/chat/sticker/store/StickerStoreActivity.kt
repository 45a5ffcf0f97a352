/*
 * Shows the sticker store as a vertical list of sticker sets fed by StickerStoreViewModel, where
 * adding a set shows a loading dialog while the view model refreshes that set. The view model's
 * live data drives the list: a full list replaces all items, a partial change updates one row, and
 * a refreshed set closes the dialog and passes its added state back through notifyStickerChanged.
 * Observers registered in observerEvent also call notifyStickerChanged, and the toolbar buttons
 * open the manager page or server info.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.store

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.Analytics
import app.chat.events.StickerSetEvent
import app.chat.events.StickerSetIdEvent
import app.chat.events.StickerToggleEvent
import app.navigation.page.ServerInfoRouter
import app.navigation.page.StickerStoreManagerRoute
import app.data.ServiceHub
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.CommonItemTopDecoration
import com.u17173.ark_data.model.StickerSet
import f.m.a.a
import kotlinx.android.synthetic.main.chat_activity_sticker_store.*

@Route(path = "/page/chat/sticker/store")
class StickerStoreActivity : BaseStateActivity<StickerStoreViewModel>() {

    private val adapter by lazy { MultiTypeAdapter() }
    // Created lazily on the first add and reused afterwards; it is dismissed by the
    // selectedStickerSetLiveData observer, not by the click that shows it.
    private val tipDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在提交中")
            .create(true)
    }

    override fun getLayoutId(): Int = R.layout.chat_activity_sticker_store

    // Builds the view model through a factory using repositories from ServiceHub;
    // ViewModelProvider returns the same instance for this activity across configuration changes.
    override fun getViewModel(): StickerStoreViewModel? = ServiceHub.instance.run {
        ViewModelProvider(this@StickerStoreActivity,
            StickerStoreViewModelFactory(
                stickerRepository,
                serverRepository
            )
        ).get(StickerStoreViewModel::class.java)
    }

    override fun initView() {
        Analytics.trackEvent("input_open_sticker_store")
        rvStickerSet.adapter = adapter
        rvStickerSet.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvStickerSet.addItemDecoration(CommonItemTopDecoration(20, 20, 1))
        adapter.register(StickerSet::class.java, StickerStoreSetViewBinder {
            if (TextUtils.isEmpty(it.id)) return@StickerStoreSetViewBinder
            tipDialog.show()
            // The id was already checked as non-empty above, so orEmpty only satisfies nullability
            // here.
            mViewModel?.refreshStickerSet(it.id.orEmpty())
        })
    }

    override fun observerData() {
        super.observerData()
        mViewModel?.stickerSetsLiveData?.observe(this@StickerStoreActivity, Observer {
            // Each emission replaces the whole list and redraws every row.
            adapter.items = it
            adapter.notifyDataSetChanged()
        })
        mViewModel?.changeLiveData?.observe(this@StickerStoreActivity) {
            // Only type 2 changes are applied, as a single-row update carrying the payload, so the
            // binder's payload overload can restyle just the add button when that payload is a
            // HasAddedPayload; other types are ignored here.
            if (it.type == 2) adapter.notifyItemChanged(it.pos, it.payload)
        }
        mViewModel?.selectedStickerSetLiveData?.observe(this, Observer {
            // Dismissed on every emission, including null, so a null result still closes the dialog.
            tipDialog.dismiss()
            it?.let { stickerSet ->
                mViewModel?.notifyStickerChanged(stickerSet.hasAdded, stickerSet.id.orEmpty())
                a.b(StickerSetEvent::class.java).post(StickerSetEvent(stickerSet))
            }
        })
    }

    override fun observerEvent() {
        a.b(StickerToggleEvent::class.java).a(this, Observer {
            mViewModel?.notifyStickerChanged(it.selected, it.stickerId)
        })
        a.b(StickerSetIdEvent::class.java).a(this, Observer {
            // A set id event always passes false as the added state for that set.
            mViewModel?.notifyStickerChanged(false, it.stickerSetId)
        })
    }

    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener { finish() }
        toolbarSetting.setOnClickListener(SettingClickListener())
        uploadStickerView.setOnClickListener(UploadClickListener())
    }

    override fun unregisterEvent() {
    }

    internal class SettingClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            StickerStoreManagerRoute.navigator.navigate()
        }
    }

    internal class UploadClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            ServerInfoRouter.openServerInfo("409", false)
        }
    }
}
