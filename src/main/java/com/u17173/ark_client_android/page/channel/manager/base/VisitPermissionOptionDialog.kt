/*
 * Shows a bottom sheet where the user picks who may visit a channel: everyone (type 0),
 * administrators only (type 1) or selected roles (type 2). The isCreate argument decides whether
 * initView binds to the activity's CreateChannelViewModel or ModifyChannelViewModel, so the dialog
 * reads and writes the same state as the host screen. initView restores the current type and, when
 * editing, any chosen roles. Row clicks keep at most one option checked, and the confirm button
 * writes the choice back to the shared ViewModel before closing.
 */
package com.u17173.ark_client_android.page.channel.manager.base

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.syvonia.scaffold.base.dialog.BaseDialogFragment
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.manager.create.CreateChannelViewModel
import com.u17173.ark_client_android.page.channel.manager.modify.ModifyChannelViewModel
import app.util.DebugLog
import app.util.ToastUtils

/**
 * 创建/编辑频道时选择频道访问权限的底部弹窗，两种场景共用BaseOperationChannelViewModel
 * */
class VisitPermissionOptionDialog : BaseDialogFragment<BaseViewModel>() {
    /**
     * This is assigned only in initView, so touching it earlier, including through roleAdapter,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: BaseOperationChannelViewModel
    /**
     * The value falls back to true when there are no arguments or no key, so a dialog built
     * without newInstance acts as the create case.
     */
    private val createFlag by lazy {
        DebugLog.log("VisitPermissionOptionDialog", (arguments?.getBoolean("isCreate", true) ?: true).toString())
        arguments?.getBoolean("isCreate", true)?: true
    }

    fun isCreate(): Boolean {
        return createFlag
    }

    companion object {
        /**
         * The flag goes into the arguments bundle rather than a field, so it survives when the
         * fragment is recreated.
         */
        fun newInstance(isCreate: Boolean): VisitPermissionOptionDialog {
            DebugLog.log("VisitPermissionOptionDialog","newInstance--"+isCreate)
            val args = Bundle()
            args.putBoolean("isCreate", isCreate)
            val fragment = VisitPermissionOptionDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The dialog has no ViewModel of its own; the shared one is looked up in initView instead.
     */
    override fun getViewModel(): BaseViewModel? {
        return null
    }

    /**
     * The height is fixed at 500dp converted to pixels, with full width and the window anchored at
     * the bottom.
     */
    override fun initDialog() {
        val dialog = dialog
        dialog?.window?.let { window ->
            val lp = window.attributes
            lp.height = ScreenUtil.dp2px(500f)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.BOTTOM
            window.attributes = lp
        }
    }

    /**
     * The adapter is built lazily from viewModel.roles on first use, so it must not be read before
     * initView assigns viewModel.
     */
    private val roleAdapter by lazy {
        AddRoleAdapter(requireContext(), viewModel.roles)
    }

    private val adapter
        get() = roleAdapter

    override fun initView() {
        // 创建和编辑分别使用Activity范围内对应的ViewModel
        viewModel = createViewModelLazy(
            if (isCreate()) CreateChannelViewModel::class else ModifyChannelViewModel::class,
            { requireActivity().viewModelStore },
            { requireActivity().defaultViewModelProviderFactory }
        ).value as BaseOperationChannelViewModel
        // Only when editing a channel of type 2 are the saved role IDs loaded into the adapter's
        // selection. This happens before the adapter is attached, so those roles show as picked.
        if (!isCreate()) {
            val visitAuthority = viewModel.visitPermissionTypeLiveData.value
            if (visitAuthority == 2) {
                viewModel.createChannelBody.visitChannelRoleIds.forEach { item ->
                    adapter.selectedRoles.append(item, true)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvRoles).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvRoles).layoutManager = FlexboxLayoutManager(requireContext())
        // A null or unknown type leaves all three boxes unchecked and the role list at its
        // layout's default visibility.
        when (viewModel.visitPermissionTypeLiveData.value) {
            0 -> requireView().findViewById<CheckBox>(R.id.cbAllVisit).isChecked = true
            1 -> requireView().findViewById<CheckBox>(R.id.cbOnlyAdministratorVisit).isChecked = true
            2 -> {
                requireView().findViewById<CheckBox>(R.id.cbOnlyRolesVisit).isChecked = true
                requireView().findViewById<RecyclerView>(R.id.rvRoles).visibility = View.VISIBLE
            }
        }
    }

    override fun registerEvent() {
        requireView().findViewById<ImageView>(R.id.btNegative).setOnClickListener {
            dismiss()
        }
        // Each row toggles its own box and clears the other two. Clicking an already checked row
        // therefore leaves nothing checked, which the confirm handler treats separately.
        requireView().findViewById<RelativeLayout>(R.id.rlOnlyRolesVisit).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbOnlyRolesVisit).isChecked = !requireView().findViewById<CheckBox>(R.id.cbOnlyRolesVisit).isChecked
            requireView().findViewById<CheckBox>(R.id.cbOnlyAdministratorVisit).isChecked = false
            requireView().findViewById<CheckBox>(R.id.cbAllVisit).isChecked = false
        }
        requireView().findViewById<RelativeLayout>(R.id.rlOnlyAdministratorVisit).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbOnlyAdministratorVisit).isChecked = !requireView().findViewById<CheckBox>(R.id.cbOnlyAdministratorVisit).isChecked
            requireView().findViewById<CheckBox>(R.id.cbOnlyRolesVisit).isChecked = false
            requireView().findViewById<CheckBox>(R.id.cbAllVisit).isChecked = false
        }
        requireView().findViewById<RelativeLayout>(R.id.rlAllVisit).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbAllVisit).isChecked = !requireView().findViewById<CheckBox>(R.id.cbAllVisit).isChecked
            requireView().findViewById<CheckBox>(R.id.cbOnlyRolesVisit).isChecked = false
            requireView().findViewById<CheckBox>(R.id.cbOnlyAdministratorVisit).isChecked = false
        }
        // This listener also fires when a row click sets isChecked in code, so the role list shows
        // or hides with every change to the roles box.
        requireView().findViewById<CheckBox>(R.id.cbOnlyRolesVisit).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<RecyclerView>(R.id.rvRoles).visibility =
                if (isChecked) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
        // The options are checked in order: all, then administrators, then roles. The first
        // checked box decides the outcome.
        requireView().findViewById<QMUIRoundButton>(R.id.btSure).setOnClickListener {
            if (requireView().findViewById<CheckBox>(R.id.cbAllVisit).isChecked) {
                viewModel.resetVisitRoleIds()
                dismiss()
                return@setOnClickListener
            }
            if (requireView().findViewById<CheckBox>(R.id.cbOnlyAdministratorVisit).isChecked) {
                viewModel.createChannelBody.visitChannelRoleIds.clear()
                // The type is changed only here, after the role IDs have been cleared.
                viewModel.visitPermissionTypeLiveData.value = 1
                dismiss()
                return@setOnClickListener
            }
            if (requireView().findViewById<CheckBox>(R.id.cbOnlyRolesVisit).isChecked) {
                // If updateVisitRoleIds returns an empty result, a warning is shown and the dialog
                // stays open so the user can pick roles.
                val selectedRoles = viewModel.updateVisitRoleIds(adapter.selectedRoles)
                if (selectedRoles.isEmpty()) {
                    ToastUtils.showRes(R.string.create_channel_un_selected_warn)
                    return@setOnClickListener
                }
                dismiss()
                return@setOnClickListener
            }
            // When no box is checked, the dialog closes without changing the shared state and
            // prompts the user to choose a permission.
            dismiss()
            ToastUtils.showMessage("请选择访问权限")
        }
    }
    override fun observerEvent() {}

    override fun observerData() {

    }

    override fun unregisterEvent() {}

    override fun getLayoutId(): Int {
        return R.layout.create_channel_dialog_visit_permission_option
    }

    /**
     * The BottomDialog style goes together with the bottom gravity set in initDialog.
     */
    override fun getTheme(): Int {
        return R.style.BottomDialog
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
