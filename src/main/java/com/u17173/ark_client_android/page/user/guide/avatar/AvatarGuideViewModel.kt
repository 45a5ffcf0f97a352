/*
 * Uploads a chosen avatar file and publishes the resulting storage key through updateKey. Upload
 * parameters are fetched from UploadSource first, and then QiNiuUploader sends the file with the
 * returned token. All of this runs on the IO dispatcher inside viewModelScope, so the work is
 * cancelled when the view model is cleared.
 */
package com.u17173.ark_client_android.page.user.guide.avatar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.net.ErrorReporter
import app.net.ImageUrls
import app.remote.api.UploadSource
import app.upload.QiNiuUploader
import com.syvonia.scaffold.mvvm.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AvatarGuideViewModel(private val uploadService: UploadSource) : BaseViewModel() {
    val updateKey = MutableLiveData<String>()

    override fun onStart() {

    }

    fun uploadAvatar(filePath:String){
        viewModelScope.launch {
            withContext(Dispatchers.IO){
                try {
                    val uploadParam =  uploadService.getUploadParam()
                    val imageResult = QiNiuUploader.uploadImage(path = filePath,fileName = ImageUrls.getAttachmentPrefix(), token = uploadParam.uptoken?:"")
                    // postValue is used because this runs on an IO thread rather than the main
                    // thread.
                    updateKey.postValue(imageResult.key)
                }catch (e:Exception){
                    ErrorReporter.report(e)
                }

            }
        }
    }

}
