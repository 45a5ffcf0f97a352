/*
 * Collects gender, address and a short summary on a guide screen and sends them in the background
 * together with the nickname and avatar key taken from the intent extras. All picks go into one
 * shared UpdateUserInfo: the gender sheet, the address picker and the summary watcher each write
 * both the visible field and that object. Every text change re-checks whether the complete button
 * may be enabled. The view model's country list is fed into the address picker. Both the skip link
 * and the complete button enqueue whatever has been collected so far and then navigate to the main
 * page, clearing the task.
 */
package com.u17173.ark_client_android.page.user.guide.other

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.App
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.worker.UserInfoUpdateWork
import com.u17173.ark_data.model.City
import com.u17173.ark_data.model.Country
import com.u17173.ark_data.model.Province
import com.u17173.ark_data.model.UpdateUserInfo

import app.address.AddressPickerDialog
import app.data.ServiceHub
import app.navigation.page.MainRoute

import java.util.concurrent.TimeUnit

@Route(path = "/page/guide/userInfo")
class OtherInfoGuideActivity : BaseActivity<OtherInfoGuideViewModel>() {

    private var countries: List<Country>? = null

    private val tipDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在上传资料")
            .create(true)
    }

    /**
     * A missing extra becomes an empty string, so userInfo never starts with a null username.
     */
    private val nickname by lazy {
        intent.getStringExtra("nickname_params") ?: ""
    }

    private val avatar by lazy {
        intent.getStringExtra("avatar_params") ?: ""
    }

    /**
     * This is the single mutable record that the dialogs and watchers fill in and that
     * submitUserInfo reads. Being lazy, it is built from the extras on first use.
     */
    private val userInfo by lazy {
        UpdateUserInfo(
            username = nickname,
            avatarKey = avatar
        )
    }

    private val addressDialog by lazy {
        AddressPickerDialog(this)
    }

    /**
     * The tapped position picks both the Chinese label shown and the gender code stored. Any
     * position past 1 falls to the third case, so position 2 shows 保密 and stores "secret".
     */
    private val genderDialog by lazy {
        QMUIBottomSheet.BottomListSheetBuilder(this).apply {
            setGravityCenter(true)
            addItem("男")
            addItem("女")
            addItem("保密")
            setOnSheetItemClickListener { dialog, _, position, _ ->
                dialog.dismiss()
                // Setting the text fires the etGender TextWatcher, which re-checks the complete
                // button.
                findViewById<EditText>(R.id.etGender).setText(
                    when (position) {
                        0 -> "男"
                        1 -> "女"
                        else -> "保密"
                    }
                )
                userInfo.gender = when (position) {
                    0 -> "male"
                    1 -> "female"
                    else -> "secret"
                }
            }
        }.build()
    }

    override fun getLayoutId() = R.layout.user_activity_other_info_guide

    override fun initView() {

        findViewById<TextView>(R.id.toolbarTitle).text = ""

        // TYPE_NULL keeps the soft keyboard from opening, so these two fields are filled only
        // through their dialogs.
        findViewById<EditText>(R.id.etGender).inputType = InputType.TYPE_NULL
        findViewById<EditText>(R.id.etAddress).inputType = InputType.TYPE_NULL
    }

    override fun observerData() {
        // If mViewModel is null, no observer is registered and the address picker never receives
        // any districts.
        mViewModel?.countries?.observe(this, Observer {
            countries = it
            addressDialog.setDistricts(it)
        })
    }

    override fun observerEvent() {
        // No-Op
    }

    override fun getViewModel() =
        OtherInfoGuideViewModel(ServiceHub.getInstance().userRepository)

    private fun updateCompleteButton() {
        // All three fields must be non-empty. For example, if gender and address are picked but
        // the summary is empty, the button stays disabled and keeps the lighter blue_20 colour.
        if (findViewById<EditText>(R.id.etAddress)?.text?.isNotEmpty() == true &&
            findViewById<EditText>(R.id.etGender)?.text?.isNotEmpty() == true &&
            findViewById<EditText>(R.id.etSummary)?.text?.isNotEmpty() == true
        ) {
            findViewById<QMUIRoundButton>(R.id.btCompleted).isEnabled = true
            findViewById<QMUIRoundButton>(R.id.btCompleted)
                .setBackgroundColor(ResourcesUtil.getColor(R.color.blue))
        } else {
            findViewById<QMUIRoundButton>(R.id.btCompleted).isEnabled = false
            findViewById<QMUIRoundButton>(R.id.btCompleted)
                .setBackgroundColor(ResourcesUtil.getColor(R.color.blue_20))
        }
    }

    override fun registerEvent() {

        findViewById<QMUIRoundButton>(R.id.btCompleted).setOnClickListener {
            tipDialog.show()
        }

        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.etGender).setOnClickListener {
            if (!genderDialog.isShowing) {
                genderDialog.show()
            }
        }

        // Losing focus dismisses the sheet, so moving to another field closes it. Gaining focus
        // opens it without the isShowing check that the click path uses.
        findViewById<EditText>(R.id.etGender).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                genderDialog.show()
            } else {
                genderDialog.dismiss()
            }
        }

        findViewById<EditText>(R.id.etAddress).setOnClickListener {
            if (!addressDialog.isShowing) {
                addressDialog.show()
            }
        }

        findViewById<EditText>(R.id.etAddress).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                addressDialog.show()
            } else {
                addressDialog.dismiss()
            }
        }

        // Navigation runs right after enqueueing, without waiting for the upload. Fields left
        // unset are sent as they are: strings as null or empty, ids as 0.
        findViewById<TextView>(R.id.tvJumpOver).setOnClickListener {
            submitUserInfo()
            MainRoute.navigateClearTask(true)
        }

        findViewById<QMUIRoundButton>(R.id.btCompleted).setOnClickListener {
            submitUserInfo()
            MainRoute.navigateClearTask(true)
        }

        addressDialog.setListener(object : AddressPickerDialog.OnAddressPickedListener {
            override fun onAddressPicked(
                dialog: AddressPickerDialog,
                country: Country?,
                province: Province?,
                city: City?
            ) {
                // When the country name equals the literal, the field shows the province and the
                // city separated by two spaces. Otherwise it shows the country name with a
                // trailing space. A null part becomes an empty string.
                findViewById<EditText>(R.id.etAddress).setText(
                    if (country?.name == "中国") {
                        "${province?.name ?: ""}  ${city?.name ?: ""}"
                    } else {
                        "${country?.name ?: ""} "
                    }
                )

                // The ids are converted with toInt. An unpicked level stays null here and becomes
                // 0 in submitUserInfo.
                userInfo.cityId = city?.id?.toInt()
                userInfo.provinceId = province?.id?.toInt()
                userInfo.countryId = country?.id?.toInt()
                dialog.dismiss()
            }
        })

        findViewById<EditText>(R.id.etGender).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // No-Op
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No-Op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateCompleteButton()
            }

        })

        findViewById<EditText>(R.id.etAddress).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // No-Op
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No-Op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateCompleteButton()
            }

        })

        findViewById<EditText>(R.id.etSummary).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // No-Op
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No-Op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The summary is stored on every keystroke, unlike gender and address, which are
                // stored only when a dialog item is picked.
                userInfo.summary = s?.toString() ?: ""
                updateCompleteButton()
            }

        })
    }

    override fun unregisterEvent() {
        // No-Op
    }

    private fun submitUserInfo() {
        // The job waits until any network connection is available.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // putInt needs a non-null value, so a null country, province or city id is sent as 0.
        val myData = Data.Builder()
            .putString("username", userInfo.username)
            .putString("summary", userInfo.summary)
            .putString("gender", userInfo.gender)
            .putInt("countryId", userInfo.countryId ?: 0)
            .putInt("provinceId", userInfo.provinceId ?: 0)
            .putInt("cityId", userInfo.cityId ?: 0)
            .putString("avatarKey", userInfo.avatarKey)
            .build()

        // After a failure, retries back off linearly in steps of 1 minute: about 1, then 2, then 3
        // minutes for the first three retries.
        val userInfoUpdateWork =
            OneTimeWorkRequestBuilder<UserInfoUpdateWork>()
                .setConstraints(constraints)
                .setInitialDelay(0, TimeUnit.MILLISECONDS)
                .setInputData(myData)
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    1,
                    TimeUnit.MINUTES)
                .build()

        // The application instance is used instead of the activity, so the request does not depend
        // on this activity, which finishes right after navigation.
        WorkManager.getInstance(App.instance).enqueue(userInfoUpdateWork)
    }

}
