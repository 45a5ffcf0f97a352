/*
 * Shows a server's channel groups and channels in one list and lets the user create, edit, delete
 * and drag-reorder them. ChannelManagerViewModel is built from the activity-scoped
 * ServerViewModel's group list. Its listData fills the MultiTypeAdapter, itemChange drives
 * single-row notifications, operationState shows or hides a loading tip, and saveEnabled leaves
 * sort mode. The row binders record the tapped item in selectedChannel or selectedGroup before
 * opening a bottom sheet, and the lazily built dialogs read that field later. Sorting runs in a
 * fixed order: pick a mode, back up the list, swap items in place while dragging, then either save
 * or restore the backup.
 */
package com.u17173.ark_client_android.page.channel.manager

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.CommonDialog
import app.chat.events.ChannelArg
import app.chat.events.ChannelDetailEvent
import app.navigation.page.ChannelCreateRouter
import app.navigation.page.ChannelManagerModifyRoute
import app.util.ToastUtils
import app.data.ServiceHub
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.state.BaseStateFragment
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.manager.viewbinder.ChannelGroupViewBinder
import com.u17173.ark_client_android.page.channel.manager.viewbinder.ChannelViewBinder
import com.u17173.ark_client_android.page.server.ServerViewModel
import com.u17173.ark_data.model.OperationResultState
import com.u17173.ark_data.vm.ChannelGroupVm
import com.u17173.ark_data.vm.ChannelVm
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import f.k.a.h_2
import java.util.ArrayList
import java.util.Collections

@Route(path = "/page/channel/manager")
class ChannelMangerFragment : BaseStateFragment<ChannelManagerViewModel>() {

    /**
     * Chooses which list a drag mutates and which save or restore call runs. It keeps its last
     * value after sort mode ends.
     */
    private var sortMode = SORT_MODE_CHANNEL

    /**
     * Holds the last tapped channel, not necessarily the one a dialog was opened for, because the
     * dialogs read it only when confirmed.
     */
    private var selectedChannel: ChannelVm? = null

    private var selectedGroup: ChannelGroupVm? = null

    /**
     * Kept so that a later non-loading state can dismiss the tip shown by the loading state; each
     * loading state overwrites the reference.
     */
    private var tipDialog: QMUITipDialog? = null

    // 返回过渡页时若有改动则刷新分类数据
    private val destinationListener = NavController.OnDestinationChangedListener { _, destination, _ ->
        if (destination.id == R.id.transitionFragment && mViewModel?.changed == true) {
            // Assigning the current value back to itself makes LiveData re-dispatch it, so group
            // observers refresh without a new fetch.
            serverViewModel.channelGroupsLiveData.value = serverViewModel.channelGroupsLiveData.value
        }
    }

    // 当前选择的 serverId
    private val serverId: String by lazy {
        // Resolved once on first access, so a later server change is not picked up. It falls back
        // to an empty string when no server is set.
        serverViewModel.server?.id ?: ""
    }

    // 分类 ViewBinder
    private val channelGroupBinder by lazy {
        // The group row callback stores the group first, so the sheet and its dialogs act on that
        // group.
        ChannelGroupViewBinder {
            selectedGroup = it
            groupActionSheet.show()
        }
    }

    // ListItem 数据列表
    private val dataAdapter by lazy {
        MultiTypeAdapter()
    }

    /**
     * Passes the group list currently held by ServerViewModel, or an empty list if none has loaded
     * yet.
     */
    override fun getViewModel(): ChannelManagerViewModel? {
        return ChannelManagerViewModel(
            serverViewModel.channelGroupsLiveData.value ?: ArrayList(),
            ServiceHub.getInstance().channelRepository,
            serverViewModel
        )
    }

    // 频道 ViewBinder
    private val channelBinder by lazy {
        // Like the group binder: the callback stores the channel, then opens the channel sheet.
        ChannelViewBinder {
            selectedChannel = it
            channelActionSheet.show()
        }
    }

    /**
     * Scoped to the activity, so this fragment sees the same server and group list as the other
     * fragments in that activity.
     */
    private val serverViewModel: ServerViewModel by activityViewModels()

    // 频道操作动作面板
    private val channelActionSheet: QMUIBottomSheet by lazy {
        QMUIBottomSheet.BottomListSheetBuilder(requireContext())
            .addItem("编辑")
            .addItem("删除")
            .addItem("取消")
            .setGravityCenter(true)
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                when (position) {
                    // Edit navigates with server, group and channel ids; null ids become empty
                    // strings. Position 2 (cancel) matches no branch and only dismisses.
                    0 -> {
                        selectedChannel?.apply {
                            ChannelManagerModifyRoute.navigate(
                                this@ChannelMangerFragment.serverId,
                                this.categoriesId ?: "",
                                this.id ?: "",
                                this.createChannelBody
                            )
                        }
                    }
                    1 -> deleteChannelDialog.show()
                }
                dialog.dismiss()
            }.build()
    }

    // 删除频道对话框
    private val deleteChannelDialog: CommonDialog by lazy {
        CommonDialog.WarnBuilder(requireContext())
            .withTitle("删除频道")
            .withInfo("是否确认删除当前频道")
            .withPositiveListener {
                // With no channel selected the listener returns before dismiss(), so the dialog
                // stays open.
                if (TextUtils.isEmpty(this.selectedChannel?.id)) {
                    return@withPositiveListener
                }
                // Deleting the server's default channel is refused with a toast.
                if (this.selectedChannel?.id == serverViewModel.server?.defaultChannelId) {
                    ToastUtils.showMessage("默认频道不能被删除")
                    return@withPositiveListener
                }
                // The group id is passed along with the channel id; the view model then reports
                // the result through itemChange and operationState.
                mViewModel?.deleteChannel(this.selectedChannel?.categoriesId ?: "", this.selectedChannel?.id ?: "")
                it.dismiss()
            }
            .create()
    }

    // 频道分类操作动作面板
    private val groupActionSheet: QMUIBottomSheet by lazy {
        QMUIBottomSheet.BottomListSheetBuilder(requireContext())
            .addItem("编辑")
            .addItem("删除")
            .addItem("取消")
            .setGravityCenter(true)
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                when (position) {
                    // editGroupDialog is kept as a builder rather than a built dialog, so each
                    // edit pre-fills the selected group's current title and creates a fresh
                    // dialog.
                    0 -> editGroupDialog.withInputText(selectedGroup?.title ?: "").create().show()
                    1 -> deleteGroupDialog.show()
                }
                dialog.dismiss()
            }.build()
    }

    // 删除分类对话框
    private val deleteGroupDialog: CommonDialog by lazy {
        CommonDialog.WarnBuilder(requireContext())
            .withTitle("删除频道分类")
            .withInfo("是否确认删除当前频道分类")
            .withPositiveListener {
                if (TextUtils.isEmpty(this.selectedGroup?.id)) {
                    return@withPositiveListener
                }
                // A group with any channels cannot be deleted; a null item list counts as zero and
                // is allowed.
                if ((this.selectedGroup?.items?.size ?: 0) != 0) {
                    ToastUtils.showMessage("删除分类前，请移除分类下频道")
                    return@withPositiveListener
                }
                mViewModel?.deleteCategory(serverId, this.selectedGroup?.id ?: "")
                it.dismiss()
            }
            .create()
    }

    // 编辑分类对话框
    private val editGroupDialog: CommonDialog.EditBuilder by lazy {
        CommonDialog.EditBuilder(requireContext())
            .withTitle("编辑频道分类")
            .withInputHint("最多24个字")
            .withInfo("若用户均无权限访问该分类下的频道，则对其隐藏该分类")
            .withPositiveListener {
                // Validation failures return before dismiss(), leaving the dialog open with the
                // input intact.
                if (TextUtils.isEmpty(it.input)) {
                    ToastUtils.showMessage("频道分类名不能为空")
                    return@withPositiveListener
                }
                // The limit counts UTF-16 chars: 24 passes, 25 is rejected.
                if (it.input?.length!! > 24) {
                    ToastUtils.showMessage("频道分类名不能超过24个字")
                    return@withPositiveListener
                }
                // Updates the selected group's title; an empty id is sent if no group is selected.
                mViewModel?.updateCategory(serverId, this.selectedGroup?.id ?: "", it.input!!)
                it.dismiss()
            }
    }

    // 添加频道或分类操作动作面板
    private val addItemSheet: QMUIBottomSheet by lazy {
        QMUIBottomSheet.BottomListSheetBuilder(requireContext())
            .addItem("创建分类")
            .addItem("创建频道")
            .addItem("取消")
            .setGravityCenter(true)
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                when (position) {
                    0 -> createGroupDialog.show()
                    1 -> {
                        //集合为空, 提示, 让用户创建一个分类
                        val groupId = serverViewModel.channelGroupsLiveData.value?.firstOrNull()?.id
                        // A channel needs a group to live in, so creation is blocked until at
                        // least one group exists. When groups exist, the first one is always the
                        // target.
                        if (groupId == null) {
                            ToastUtils.showMessage("请先创建一个分类")
                            return@setOnSheetItemClickListener
                        }
                        //groupId不为空, 创建频道
                        ChannelCreateRouter.openChannelCreate(
                            serverId,
                            serverViewModel.channelGroupsLiveData.value?.firstOrNull()?.id!!
                        )

                    }
                }
                dialog.dismiss()
            }.build()
    }

    // 创建分类
    private val createGroupDialog: CommonDialog by lazy {
        CommonDialog.EditBuilder(requireContext())
            .withTitle("创建频道分类")
            .withInputHint("最多24个字")
            .withInfo("若用户均无权限访问该分类下的频道，则对其隐藏该分类")
            .withPositiveListener {
                // Same checks as the edit dialog: non-empty and at most 24 chars.
                if (TextUtils.isEmpty(it.input)) {
                    ToastUtils.showMessage("频道分类名不能为空")
                    return@withPositiveListener
                }
                if ((it.input?.length ?: 0) > 24) {
                    ToastUtils.showMessage("频道分类名不能超过24个字")
                    return@withPositiveListener
                }
                mViewModel?.createCategory(serverId, it.input ?: "")
                it.dismiss()
            }
            .create()
    }

    // 排序选择
    private val sortSheet: QMUIBottomSheet by lazy {
        QMUIBottomSheet.BottomListSheetBuilder(requireContext())
            .addItem("分类排序")
            .addItem("频道排序")
            .addItem("取消")
            .setGravityCenter(true)
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                when (position) {
                    0 -> {
                        // The mode is set before enterSortMode() because that method branches on
                        // it to decide which list to back up.
                        sortMode = SORT_MODE_GROUP
                        enterSortMode()
                    }
                    1 -> {
                        sortMode = SORT_MODE_CHANNEL
                        enterSortMode()
                    }
                }
                dialog.dismiss()
            }.build()
    }

    /**
     * Undoes the UI half of enterSortMode(): binders leave sort mode, dragging is disabled, and
     * the add and sort icons return. It does not touch the data; callers restore or rebind it
     * themselves.
     */
    private fun resetUi() {
        channelBinder.sortMode = false
        channelGroupBinder.sortMode = false
        requireView().findViewById<TextView>(R.id.toolbarTitle).text = "频道管理"
        requireView().findViewById<SwipeRecyclerView>(R.id.rvChannelManager).isLongPressDragEnabled = false
        requireView().findViewById<TextView>(R.id.tvSortCancel).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvSortCompleted).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivAdd).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivSort).visibility = View.VISIBLE
    }

    /**
     * A viewState of 1 shows a loading tip labelled with operateType; any other value dismisses
     * the last tip shown.
     */
    private fun showOperationResult(operationResultState: OperationResultState) {
        if (operationResultState.viewState == 1) {
            tipDialog = QMUITipDialog.Builder(requireContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(operationResultState.operateType)
                .create(true).apply { show() }
        } else {
            tipDialog?.dismiss()
        }
    }

    /**
     * Channel mode keeps the adapter on listData, which mixes groups and channels. Group mode
     * swaps the adapter's items to ServerViewModel's group list itself, so drags then reorder that
     * shared list directly. If no groups are loaded, the sort UI still appears but nothing is
     * backed up.
     */
    private fun enterSortMode() {
        requireView().findViewById<TextView>(R.id.tvSortCancel).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvSortCompleted).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivAdd).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivSort).visibility = View.GONE
        requireView().findViewById<SwipeRecyclerView>(R.id.rvChannelManager).isLongPressDragEnabled = true
        requireView().findViewById<TextView>(R.id.toolbarTitle).text = "排序中"
        if (sortMode == SORT_MODE_CHANNEL) {
            mViewModel?.backupItems()
            channelBinder.sortMode = true
            dataAdapter.notifyDataSetChanged()
        } else if (sortMode == SORT_MODE_GROUP) {
            val channelGroups = serverViewModel.channelGroupsLiveData.value
            if (channelGroups != null) {
                mViewModel?.backupGroups()
                channelGroupBinder.sortMode = true
                dataAdapter.items = channelGroups
                dataAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun initView() {
        h_2.h0(this).b0(true).C()
        // The adapter picks a binder by the item's class, so every row in listData must be one of
        // these two types.
        dataAdapter.register(ChannelGroupVm::class.java, channelGroupBinder)
        dataAdapter.register(ChannelVm::class.java, channelBinder)
        requireView().findViewById<SwipeRecyclerView>(R.id.rvChannelManager).adapter = dataAdapter
        requireView().findViewById<SwipeRecyclerView>(R.id.rvChannelManager).layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL, false
        )
    }

    override fun observerData() {
        super.observerData()
        mViewModel?.apply {
            // Each emission replaces all items and redraws the whole list.
            listData.observe(this@ChannelMangerFragment, Observer {
                dataAdapter.items = it
                dataAdapter.notifyDataSetChanged()
            })

            operationState.observe(this@ChannelMangerFragment, Observer { operationResultState ->
                showOperationResult(operationResultState)
            })

            // Type codes: 0 is an insert (the list scrolls to show the new row), 1 a removal, and
            // 2 a change, each at it.pos.
            itemChange.observe(this@ChannelMangerFragment, Observer {
                when (it.type) {
                    0 -> {
                        dataAdapter.notifyItemInserted(it.pos)
                        requireView().findViewById<SwipeRecyclerView>(R.id.rvChannelManager).scrollToPosition(it.pos)
                    }
                    1 -> dataAdapter.notifyItemRemoved(it.pos)
                    2 -> dataAdapter.notifyItemChanged(it.pos)
                }
            })

            // Any emission leaves sort mode, whatever the emitted value is.
            saveEnabled.observe(this@ChannelMangerFragment, Observer {
                resetUi()
            })
        }

    }

    /**
     * Created channels are added to the list, and edited channel details update their row.
     */
    override fun observerEvent() {
        // 选择频道
        f.m.a.a.b(ChannelArg::class.java).a(this, Observer<ChannelArg> {
            mViewModel?.addChannel(it.channel)
        })
        // 选择频道详情
        f.m.a.a.b(ChannelDetailEvent::class.java).a(
            this,
            Observer<ChannelDetailEvent> {
                mViewModel?.updateChannel(it.channel)
            })
    }

    override fun registerEvent() {
        // + 号
        requireView().findViewById<ImageView>(R.id.ivAdd).setOnClickListener {
            addItemSheet.show()
        }
        // 排序
        requireView().findViewById<ImageView>(R.id.ivSort).setOnClickListener {
            sortSheet.show()
        }
        // back
        requireView().findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            findNavController().popBackStack()
        }

        //提交排序更改
        requireView().findViewById<TextView>(R.id.tvSortCompleted).setOnClickListener {
            if (sortMode == SORT_MODE_GROUP) {
                mViewModel?.sortCategories(serverId)
            }

            if (sortMode == SORT_MODE_CHANNEL) {
                mViewModel?.saveChannelLayout(serverId)
            }
        }

        //取消排序
        requireView().findViewById<TextView>(R.id.tvSortCancel).setOnClickListener {
            // The UI is reset first, then the backup from enterSortMode() is restored. Afterwards
            // the adapter is rebound to listData, which also switches it back from the group list
            // after a group sort.
            resetUi()
            if (sortMode == SORT_MODE_GROUP) {
                mViewModel?.restoreGroups()
            } else {
                mViewModel?.restoreItems()
            }

            mViewModel?.let {
                it.listData.value?.let { data ->
                    dataAdapter.items = data
                    dataAdapter.notifyDataSetChanged()
                }
            }
        }

        requireView().findViewById<SwipeRecyclerView>(R.id.rvChannelManager).setOnItemMoveListener(object : OnItemMoveListener {
            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {}
            // Positions come from the ViewHolders; the move is applied only when both holders are
            // present.
            override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
                val fromPosition = srcHolder?.adapterPosition
                val targetPosition = targetHolder?.adapterPosition
                if (fromPosition != null && targetPosition != null) {
                    if (sortMode == SORT_MODE_CHANNEL) {
                        mViewModel?.let {
                            it.listData.value?.let { data ->
                                if (data[fromPosition] is ChannelGroupVm) return true
                                // Swaps the view model's list in place, so saveChannelLayout and
                                // restoreItems work on the dragged order without a separate copy.
                                Collections.swap(data, fromPosition, targetPosition)
                                dataAdapter.notifyItemMoved(fromPosition, targetPosition)
                            }
                        }

                    } else if (sortMode == SORT_MODE_GROUP) {
                        serverViewModel.channelGroupsLiveData.value?.let {
                            // Swaps the shared group list in place, so other observers of
                            // ServerViewModel see the new order before it is saved.
                            Collections.swap(it, fromPosition, targetPosition)
                            dataAdapter.notifyItemMoved(fromPosition, targetPosition)
                        }
                    }
                }
                // Returning true even when nothing was swapped keeps the drag gesture running.
                return true
            }
        })

        // Paired with the removal in unregisterEvent(); skipping that removal would leave this
        // fragment's listener on the NavController.
        findNavController().addOnDestinationChangedListener(destinationListener)
    }

    override fun unregisterEvent() {
        h_2.f(this)
        findNavController().removeOnDestinationChangedListener(destinationListener)
    }

    override fun getLayoutId() = R.layout.channel_activity_manger

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Internal flags for sortMode only; the values carry no meaning beyond telling the two
         * modes apart.
         */
        const val SORT_MODE_GROUP = 1
        const val SORT_MODE_CHANNEL = 0
    }
}
