/*
 * Backs a profile-editing screen by uploading a new avatar image, sending edited user info and
 * loading the country list. uploadAvatar keeps the returned upload key in avatarKey, and
 * updateUserInfo copies that key into the request only when it is set, so the upload has to finish
 * first for the new avatar to be sent. Results reach observers through the countries and
 * updateResult LiveData; failures are only passed to ErrorReporter.
 */
package com.u17173.ark_client_android.page.user.mine.person

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.chat.events.ChatPing as EmptyEvent3
import app.upload.QiNiuUploader
import app.net.ErrorReporter
import app.net.ImageUrls
import app.data.UserSession
import app.remote.api.UploadSource
import app.remote.api.UserService
import app.util.ToastUtils
import app.bus.EventBus as EventChannels
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_data.model.Country
import com.u17173.ark_data.model.UpdateUserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PersonInfoViewModel(
    private val userService: UserService,
    private val uploadService: UploadSource
) : BaseViewModel() {
    /**
     * Null until an upload succeeds; a failed upload leaves any earlier key in place.
     */
    private var avatarKey: String? = null
    val countries = MutableLiveData<List<Country>>()
    val updateResult = MutableLiveData<Boolean>()

    /**
     * 上传头像
     *
     * @param filePath 头像的本地路径
     */
    fun uploadAvatar(filePath: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val result = uploadService.getUploadParam()
                    // A missing token becomes an empty string, and the upload is still attempted
                    // with it.
                    val token = result.uptoken ?: ""
                    val r = QiNiuUploader.uploadImage(filePath, ImageUrls.getAttachmentPrefix(), token)
                    avatarKey = r.key
                } catch (e: java.lang.Exception) {
                    ErrorReporter.report(e)
                }
            }
        }
    }

    /**
     * 修改用户信息
     *
     * @param updateUserInfo 要修改的用户信息
     */
    fun updateUserInfo(updateUserInfo: UpdateUserInfo?) {
        if (updateUserInfo != null) {
            // An empty or null key leaves whatever avatarKey the caller already put in the
            // request.
            if (!TextUtils.isEmpty(avatarKey)) {
                updateUserInfo.avatarKey = avatarKey
            }
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    try {
                        val user = userService.updateUserInfo(updateUserInfo)
                        UserSession.instance.saveUser(user)
                        // Setting LiveData with value needs the main thread. The session is saved
                        // first, so observers already see the new user.
                        withContext(Dispatchers.Main) {
                            ToastUtils.showMessage("用户信息更新成功")
                            updateResult.value = true
                        }
                        // Any exception above skips this event and the success toast.
                        EventChannels.get(EmptyEvent3::class.java).post(EmptyEvent3())
                    } catch (e: Exception) {
                        ErrorReporter.report(e)
                    }
                }
            }
        }
    }

    override fun onStart() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // postValue is used because this runs on the IO dispatcher.
                    countries.postValue(userService.getCountries())
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }
        }
    }
}
