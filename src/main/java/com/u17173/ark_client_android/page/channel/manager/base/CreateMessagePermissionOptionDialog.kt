/*
 * Bottom dialog for choosing who may post messages in a channel: all members, only administrators,
 * or selected roles. It reuses the create or modify page's view model from the hosting activity,
 * chosen by the isCreate argument, and presets its checkboxes from that model's permission type.
 * On confirm it writes the choice back into the shared model and closes. It only dismisses when a
 * valid choice was made.
 */
package com.u17173.ark_client_android.page.channel.manager.base

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.createViewModelLazy
import com.google.android.flexbox.FlexboxLayoutManager
import com.syvonia.scaffold.base.dialog.BaseDialogFragment
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.manager.create.CreateChannelViewModel
import com.u17173.ark_client_android.page.channel.manager.modify.ModifyChannelViewModel
import app.util.ToastUtils
import kotlinx.android.synthetic.main.create_channel_dialog_create_message_permission_option.*
import kotlin.reflect.KClass

class CreateMessagePermissionOptionDialog : BaseDialogFragment<BaseViewModel>() {

    companion object {
        /**
         * The flag travels in the fragment arguments, so it is still available when the system
         * recreates the dialog.
         */
        fun newInstance(isCreate: Boolean): CreateMessagePermissionOptionDialog {
            val dialog = CreateMessagePermissionOptionDialog()
            val bundle = Bundle().apply {
                putBoolean("isCreate", isCreate)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Falls back to true when arguments or the key are missing, so a bare instance opens in create
     * mode.
     */
    private val isCreate by lazy { arguments?.getBoolean("isCreate", true) ?: true }

    /**
     * Lazy, and it reads viewModel, so it must not be touched before initView assigns viewModel or
     * the lateinit access throws.
     */
    private val roleAdapter by lazy { AddRoleAdapter(requireContext(), viewModel.roles) }

    private lateinit var viewModel: BaseOperationChannelViewModel

    override fun initDialog() {
        dialog?.window?.let {
            val attr = it.attributes
            // Fixed 500dp height, full width, pinned to the bottom of the screen.
            attr.height = ScreenUtil.dp2px(500f)
            attr.width = WindowManager.LayoutParams.MATCH_PARENT
            attr.gravity = Gravity.BOTTOM
            it.attributes = attr
        }
    }

    override fun initView() {
        // Shared with the hosting activity, so the selection is visible to the create/modify page
        val viewModelClass: KClass<out BaseOperationChannelViewModel> =
            if (isCreate) CreateChannelViewModel::class else ModifyChannelViewModel::class
        // Scoped to the activity's store rather than the dialog's, and .value forces the lookup
        // now so viewModel is set before anything below uses it.
        viewModel = createViewModelLazy(
            viewModelClass,
            { requireActivity().viewModelStore },
            { requireActivity().defaultViewModelProviderFactory }
        ).value

        // In modify mode with type 2, marks each stored role id as selected so the list reopens
        // with the previous choice.
        if (!isCreate && viewModel.createPermissionTypeLiveData.value == 2) {
            viewModel.createChannelBody.createMessageRoleIds.forEach { roleAdapter.selectedRoles.append(it, true) }
        }

        rvRoles.adapter = roleAdapter
        rvRoles.layoutManager =FlexboxLayoutManager(requireContext())

        // 0, 1 and 2 map to the three options. Any other value, including null, leaves every box
        // unchecked and the role list hidden.
        when (viewModel.createPermissionTypeLiveData.value) {
            0 -> cbAllMembers.isChecked = true
            1 -> cbOnlyAdministrator.isChecked = true
            2 -> {
                cbOnlyRoles.isChecked = true
                rvRoles.visibility = View.VISIBLE
            }
        }
    }

    override fun observerData() {
    }

    override fun observerEvent() {
    }

    override fun registerEvent() {
        btNegative.setOnClickListener { dismiss() }

        // Each row toggles its own box and clears the other two, so at most one option is checked
        // but all three may end up unchecked.
        rlAllMembers.setOnClickListener {
            cbAllMembers.isChecked = !cbAllMembers.isChecked
            cbOnlyRoles.isChecked = false
            cbOnlyAdministrator.isChecked = false
        }
        rlOnlyAdministrator.setOnClickListener {
            cbOnlyAdministrator.isChecked = !cbOnlyAdministrator.isChecked
            cbAllMembers.isChecked = false
            cbOnlyRoles.isChecked = false
        }
        rlOnlyRoles.setOnClickListener {
            cbOnlyRoles.isChecked = !cbOnlyRoles.isChecked
            cbAllMembers.isChecked = false
            cbOnlyAdministrator.isChecked = false
        }
        cbOnlyRoles.setOnCheckedChangeListener { _, isChecked ->
            rvRoles.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        // Branches are checked in order. Choosing roles with nothing selected shows a warning and
        // keeps the dialog open. Having no option checked shows a prompt instead of dismissing.
        btSure.setOnClickListener {
            if (cbAllMembers.isChecked) {
                viewModel.resetCreateRoleIds()
                dismiss()
            } else if (cbOnlyAdministrator.isChecked) {
                viewModel.createChannelBody.createMessageRoleIds.clear()
                viewModel.createPermissionTypeLiveData.value = 1
                dismiss()
            } else if (cbOnlyRoles.isChecked) {
                val roles = viewModel.updateCreateRoleIds(roleAdapter.selectedRoles)
                if (roles.isEmpty()) {
                    ToastUtils.showRes(R.string.create_channel_un_selected_warn)
                } else {
                    dismiss()
                }
            } else {
                ToastUtils.showMessage("请选择发言权限")
            }
        }

    }

    override fun unregisterEvent() {
    }

    /**
     * 填充的布局文件id
     */
    override fun getLayoutId(): Int {
        return R.layout.create_channel_dialog_create_message_permission_option
    }

    /**
     * 对应 BottomDialog 样式
     */
    override fun getTheme(): Int {
        return R.style.BottomDialog
    }

    /**
     * 返回ViewModel，若无需要返回Null
     */
    override fun getViewModel(): BaseViewModel? {
        // Null because the working view model is obtained by hand in initView, not through the
        // base class.
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
