/*
 * Shows the logged-in user's profile and lets them edit nickname, signature, gender, district and
 * avatar. initView fills the views from the session user. Each dialog or sheet then writes its
 * change both to a view and to updateInfo, a mutable copy built once from that user. Pressing save
 * sends updateInfo through the view model, and the updateResult observer then opens the main page
 * and finishes. The avatar is separate from save: a cropped image chosen in the picker comes back
 * through onActivityResult and is uploaded at once, while the countries LiveData supplies the
 * address picker's choices.
 */
package com.u17173.ark_client_android.page.user.mine.person

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.syvonia.scaffold.mvvm.BaseActivity
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.City
import com.u17173.ark_data.model.Country
import com.u17173.ark_data.model.Province
import com.u17173.ark_data.model.UpdateUserInfo
import com.u17173.ark_data.model.User
import app.util.ToastUtils
import app.net.Analytics
import app.net.requestStoragePermission as requestStoragePermissionFromActivity
import app.dialog.CommonDialog
import app.ui.image.ImageEngineProvider
import app.ui.image.loadAvatar
import app.navigation.page.MainRoute.MainNavigator
import app.address.AddressPickerDialog
import app.data.ServiceHub
import app.data.UserSession

/**
 * 个人资料.
 */
@Route(path = "/page/user/mine/person")
class PersonInfoActivity : BaseActivity<PersonInfoViewModel>() {

    /**
     * Created on first use; its districts come from updateCountries and its listener is set in
     * registerEvent.
     */
    private val addressPicker: AddressPickerDialog by lazy {
        AddressPickerDialog(this)
    }
    /**
     * Read from UserSession once, on first access, and never refreshed while this page lives.
     */
    private val user: User? by lazy { UserSession.getUser() }
    /**
     * Working copy of the editable fields that save sends; when there is no user it is null, so
     * edits change only the views and save passes null.
     */
    private val updateInfo: UpdateUserInfo? by lazy {
        if (user != null) {
            UpdateUserInfo(
                user!!.username,
                user!!.summary,
                user!!.gender,
                user!!.countryId,
                user!!.provinceId,
                user!!.cityId
            )
        } else {
            null
        }
    }
    /**
     * In this builder the negative listener applies the input, while the positive
     * UsernameDialogListener only hides the keyboard and dismisses.
     */
    private val usernameDialog: CommonDialog.EditBuilder by lazy {
        CommonDialog.EditBuilder(this).withTitle("修改昵称").withInfo("").withPositiveListener(UsernameDialogListener())
            .withNegativeListener(object : CommonDialog.ClickListener {
                override fun onClick(commonDialog: CommonDialog) {
                    val inputResult = commonDialog.input
                    // Emptiness is checked on the trimmed text, but the untrimmed input is stored,
                    // so " Tom " keeps its spaces; blank input shows a toast and leaves the dialog
                    // open.
                    if (TextUtils.isEmpty(commonDialog.input?.trim())) {
                        ToastUtils.showMessage("用户名不能为空")
                        return
                    }
                    findViewById<TextView>(R.id.tvUsername).text = inputResult
                    if (updateInfo != null) {
                        updateInfo!!.username = inputResult
                    }
                    commonDialog.hideKeyboard()
                    commonDialog.dismiss()
                }
            })
    }
    /**
     * As with the nickname, the negative listener applies the input; here empty text is accepted
     * and clears the signature.
     */
    private val summaryDialog: CommonDialog.EditBuilder by lazy {
        CommonDialog.EditBuilder(this).withTitle("修改签名").withInfo("").withPositiveListener(SummaryDialogListener())
            .withNegativeListener(object : CommonDialog.ClickListener {
                override fun onClick(commonDialog: CommonDialog) {
                    val inputResult = commonDialog.input
                    findViewById<TextView>(R.id.tvSummary).text = inputResult
                    if (updateInfo != null) {
                        updateInfo!!.summary = inputResult
                    }
                    commonDialog.hideKeyboard()
                    commonDialog.dismiss()
                }
            })
    }
    private val genderSheet: QMUIBottomSheet by lazy {
        QMUIBottomSheet.BottomListSheetBuilder(this).apply {
            setAddCancelBtn(true)
            addItem("男")
            addItem("女")
            addItem("保密")
            setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(dialog: QMUIBottomSheet, itemView: View?, position: Int, tag: String?) {
                    dialog.dismiss()
                    // Positions follow the addItem order: 0 is 男, 1 is 女, and any other position
                    // is 保密.
                    findViewById<TextView>(R.id.tvGender).text = when (position) {
                        0 -> "男"
                        1 -> "女"
                        else -> "保密"
                    }
                    if (updateInfo != null) {
                        // The model stores English codes, the reverse of the mapping in initView,
                        // so position 1 sets "female" and shows 女.
                        updateInfo!!.gender = when (position) {
                            0 -> "male"
                            1 -> "female"
                            else -> "secret"
                        }
                    }
                }
            })
        }.build()
    }

    override fun initView() {
        if (user != null) {
            findViewById<TextView>(R.id.tvDistrict).text = user!!.districtLabel
            findViewById<TextView>(R.id.tvUsername).text = user!!.username
            findViewById<ImageView>(R.id.ivAvatar).loadAvatar(user!!.avatar)
            findViewById<TextView>(R.id.tvSummary).text = user!!.summary
            // Any gender value other than "male" or "female", including null, shows as 保密.
            findViewById<TextView>(R.id.tvGender).text = when (user!!.gender) {
                "male" -> "男"
                "female" -> "女"
                else -> "保密"
            }
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "个人资料"
    }

    override fun observerData() {
        // When mViewModel is null, nothing is observed and save does nothing.
        mViewModel?.run {
            countries.observe(this@PersonInfoActivity, Observer {
                updateCountries(it)
            })
            // Any emission of updateResult, whatever its value, leaves this page for the main
            // page.
            updateResult.observe(this@PersonInfoActivity, Observer {
                MainNavigator.navigate()
                finish()
            })
        }
    }

    override fun observerEvent() {
    }

    override fun registerEvent() {
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }
        findViewById<QMUIRoundButton>(R.id.toolbarBtSave).setOnClickListener {
            // Sends all accumulated edits in one call; the avatar is not part of it.
            mViewModel?.updateUserInfo(updateInfo)
        }
        findViewById<RelativeLayout>(R.id.rlUsername).setOnClickListener {
            // The hint is the session value, not the last edit, because user is never updated on
            // this page.
            usernameDialog.withInputHint(user?.username ?: "")
            usernameDialog.create().show()
        }
        findViewById<RelativeLayout>(R.id.rlGender).setOnClickListener {
            genderSheet.show()
        }
        findViewById<RelativeLayout>(R.id.rlAddress).setOnClickListener {
            addressPicker.show()
        }
        findViewById<RelativeLayout>(R.id.rlSummary).setOnClickListener {
            summaryDialog.withInputHint(user?.summary ?: "")
            summaryDialog.create().show()
        }
        findViewById<RelativeLayout>(R.id.rlAvatar).setOnClickListener {
            // The gallery opens only from the callback passed to the permission request; it allows
            // the camera, one image, a square crop of 400x400 in portrait, and returns with
            // request code 188.
            this@PersonInfoActivity.requestStoragePermissionFromActivity {
                Analytics.trackEvent("accounts_click_avatar")
                PictureSelector.create(this@PersonInfoActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(ImageEngineProvider.createEngine())
                    .isCamera(true)
                    .maxSelectNum(1)
                    .enableCrop(true)
                    .rotateEnabled(false)
                    .cropImageWideHigh(400, 400)
                    .withAspectRatio(1, 1)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .forResult(188)
            }
        }
        addressPicker.setListener(object : AddressPickerDialog.OnAddressPickedListener {
            override fun onAddressPicked(
                dialog: AddressPickerDialog,
                country: Country?,
                province: Province?,
                city: City?
            ) {
                // Inside China show "province  city", elsewhere only the country
                findViewById<TextView>(R.id.tvDistrict).text = if (country?.name == "中国") {
                    "${province?.name ?: ""}  ${city?.name ?: ""}"
                } else {
                    "${country?.name ?: ""} "
                }
                // Ids are converted with toInt; a missing country, province or city sets the
                // matching id to null.
                updateInfo?.cityId = city?.id?.toInt()
                updateInfo?.provinceId = province?.id?.toInt()
                updateInfo?.countryId = country?.id?.toInt()
                dialog.dismiss()
            }
        })
    }

    override fun unregisterEvent() {
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_person_info
    }

    override fun getViewModel(): PersonInfoViewModel? {
        // The factory supplies the user and upload repositories that the view model is built with.
        return ViewModelProvider(
            this,
            PersonInfoViewModelFactory(ServiceHub.instance.userRepository, ServiceHub.instance.uploadRepository)
        ).get(PersonInfoViewModel::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with RESULT_OK is passed on to handleAvatarResult.
        if (resultCode == Activity.RESULT_OK) {
            handleAvatarResult(data)
        }
    }

    private fun handleAvatarResult(data: Intent?) {
        // A missing intent, a missing list or an empty list is ignored; otherwise the first item's
        // cropped path is both shown and uploaded.
        data ?: return
        val result = PictureSelector.obtainMultipleResult(data)
        result ?: return
        if (result.isEmpty()) return
        findViewById<ImageView>(R.id.ivAvatar).loadAvatar(result.first().cutPath)
        mViewModel?.uploadAvatar(result.first().cutPath)
    }

    private fun updateCountries(countries: List<Country>) {
        // Replaces the picker's choices each time the countries LiveData emits.
        this.addressPicker.setDistricts(countries)
    }
}
