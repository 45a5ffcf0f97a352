/*
 * Channel details screen backed by the activity-scoped ChannelViewModel: it shows the title, a
 * grid preview of members and the online/member count, and offers rename and delete dialogs to
 * users with the "channel_manage" permission. The server channel is fetched once, lazily, and
 * shared by the views and both dialogs, which are also built on first use. Rename and delete go
 * through the view model. Its renameSuccessLiveData refreshes the title, and kickYourSelfData pops
 * back to transitionFragment. Tapping a preview item opens either the full member list or a
 * personal honor page.
 */
package com.u17173.ark_client_android.page.channel.chat.info

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.BaseNavigationFragment
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.GridSpacingItemDecoration
import com.u17173.ark_client_android.page.channel.chat.ChannelViewModel
import com.u17173.ark_client_android.page.channel.chat.info.viewbinder.MemberPreviewViewBinder
import com.u17173.ark_data.model.ServerUser
import f.i.a.h_2
import f.r.a.l.f_2
import shared.app.base.util.ToastUtil
import shared.app.ui.common.dialog.CommonDialog
import shared.app.ui.common.router.Router

class ChannelInfoFragment : BaseNavigationFragment<ChannelViewModel>() {

    /**
     * Scoped to the activity, so this fragment shares the same instance with other fragments of
     * that activity, and getViewModel returns it.
     */
    private val channelViewModel: ChannelViewModel by activityViewModels()

    /**
     * Fetched on first access and cached; it can be null, which is why every use goes through a
     * safe call.
     */
    private val channelVm by lazy {
        channelViewModel.fetchServerChannel()
    }

    /**
     * The title is read into the message once, when the dialog is first shown, so a later rename
     * does not change this text.
     */
    private val deleteDialog by lazy {
        CommonDialog.MessageBuilder(requireContext())
            .setTitle("删除频道")
            .setMsg("您真的要删除${channelVm?.title}频道吗？")
            .setNegative("取消")
            .setPositive("删除", R.color.red) {
                channelViewModel.emitQuit()
                it.dismiss()
            }
            .create()
    }

    private val renameDialog by lazy {
        // Holds null if no context is attached at first access, and lazy keeps that result.
        context?.let {
            CommonDialog.InputBuilder(it)
                .setTitle("修改频道名称")
                .setInputHint("请输入频道名")
                .setInputText(channelVm?.title ?: "")
                .setNegative("取消")
                .setPositive("确定", R.color.blue) {
                    // Null or empty input only shows a toast and leaves the dialog open.
                    if (TextUtils.isEmpty(it.getInput())) {
                        ToastUtil.show("设置群昵称不能为空")
                    } else {
                        // getInput() is non-null here because TextUtils.isEmpty treats null as
                        // empty.
                        channelViewModel.modifyTitle(it.getInput()!!)
                        // The keyboard is hidden only when f_2.b returns true for the activity;
                        // the dialog is dismissed either way.
                        if (f_2.b(requireActivity())) {
                            it.hideKeyboard()
                        }
                        it.dismiss()
                    }
                }
        }
    }

    /**
     * Checked once and cached, unlike the title tap listener, which asks the view model again on
     * every tap.
     */
    private val managePermissionLazy = lazy { channelViewModel.checkPermission("channel_manage") }
    private val canManage: Boolean get() = managePermissionLazy.value

    private val previewMembers = mutableListOf<ServerUser>()
    override fun getLayoutId(): Int = R.layout.channel_fragment_info

    override fun getViewModel(): ChannelViewModel = channelViewModel

    override fun observerData() {
        channelViewModel.kickYourSelfData.observe(this, Observer {
            // Passing false keeps transitionFragment itself on the back stack as the top entry.
            findNavController().popBackStack(R.id.transitionFragment, false)
        })
        channelViewModel.renameSuccessLiveData.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.tvTitle).text = it
            ToastUtil.show("频道名修改成功")
        })
    }

    override fun observerEvent() {

    }

    override fun registerEvent() {
        requireView().findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(R.id.tvDeleteChannel).setOnClickListener {
            // Without permission the tap does nothing; initView also hides this button in that
            // case.
            if (canManage) {
                deleteDialog.show()
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rlMember).setOnClickListener {
            // The member list opens only when the channel and its serverId are present.
            if (channelVm?.serverId != null) {
                findNavController().navigate(R.id.channelMemberFragment)
            }
        }
        requireView().findViewById<TextView>(R.id.tvTitle).setOnClickListener {
            if (channelViewModel.checkPermission("channel_manage")) {
                // Each tap calls create() on the builder again, so the input starts from the title
                // read when the builder was made.
                renameDialog?.create()?.show()
            }
        }
    }

    override fun unregisterEvent() {
        h_2.f(this)
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.toolbarTitle).text = "频道详情"
        requireView().findViewById<TextView>(R.id.tvTitle).text = channelVm?.title
        channelVm?.members?.let { servedMembers ->
            if (servedMembers.size >= 9) {
                // Nine or more members keep the first nine plus one placeholder. For example, 12
                // members give 10 items, two rows of five. Exactly 8 members are all shown with no
                // placeholder.
                previewMembers.addAll(servedMembers.take(9))
                // Placeholder entry that opens the full member list
                previewMembers.add(
                    ServerUser(
                        "",
                        id = Int.MIN_VALUE.toString(),
                    )
                )
            } else {
                previewMembers.addAll(servedMembers)
            }
            // The grid and adapter are set up only when the member list is non-null; the count and
            // delete visibility below are set regardless.
            requireView().findViewById<RecyclerView>(R.id.rvMember).layoutManager =
                GridLayoutManager(requireContext(), 5)
            requireView().findViewById<RecyclerView>(R.id.rvMember).addItemDecoration(
                GridSpacingItemDecoration(5, 15, 20)
            )
            val adapter =
                MultiTypeAdapter(previewMembers, previewMembers.size).apply {
                    register(
                        MemberPreviewViewBinder {
                            // The placeholder is recognised only by the Int.MIN_VALUE id given to
                            // it above.
                            if (it.id == Int.MIN_VALUE.toString()) {
                                findNavController().navigate(R.id.channelMemberFragment)
                            } else {
                                // A missing channel passes empty strings for the server and owner
                                // ids.
                                Router.navigatorToPersonalHonor(
                                    it,
                                    channelVm?.serverId ?: "",
                                    channelVm?.ownerId ?: ""
                                )
                            }
                        }
                    )
                }
            requireView().findViewById<RecyclerView>(R.id.rvMember).adapter = adapter
            h_2.i0(this).apply {
                this.K(true)
                this.b0(true)
            }.C()
        }
        // With both counts null this shows "0/1".
        requireView().findViewById<TextView>(R.id.tvMemberCount).text =
            "${channelVm?.onlineCount ?: 0}/${channelVm?.memberCount ?: 1}"
        // Uses the cached permission result, so visibility is not refreshed if the permission
        // changes later.
        requireView().findViewById<TextView>(R.id.tvDeleteChannel).visibility =
            if (canManage) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
