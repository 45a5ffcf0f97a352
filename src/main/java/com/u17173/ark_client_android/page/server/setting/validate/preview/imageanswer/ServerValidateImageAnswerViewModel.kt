/*
 * Submits an image answer to a server's validation question and posts the resulting ServerVm to
 * serverVmLiveData. On the IO dispatcher, the caller's bitmap is saved to a temporary file and
 * uploaded with a token from the upload source. The uploaded key and image size become the only
 * answer, which is sent with the invite code for serverId. A null is posted when no bitmap or file
 * path is produced, and the coroutine's error handler is also given a callback that posts null.
 */
package com.u17173.ark_client_android.page.server.setting.validate.preview.imageanswer

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.net.ErrorReporter
import app.net.ImageUrls
import app.remote.api.ServerApi
import app.remote.api.UploadSource
import app.upload.QiNiuUploader
import app.util.FileUtils
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_data.model.Attachment
import com.u17173.ark_data.model.PostServerValidateQuestion.QuestionAndAnswer
import com.u17173.ark_data.vm.ServerVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ServerValidateImageAnswerViewModel(
    private val serverService: ServerApi,
    private val uploadService: UploadSource,
    private val serverId: String
) : BaseViewModel() {
    val serverVmLiveData = MutableLiveData<ServerVm>()

    /**
     * Used as the lazy initializer, so the answer list is created empty on first access.
     */
    private object EmptyAnswerListProvider: () -> MutableList<QuestionAndAnswer> {
        override fun invoke(): MutableList<QuestionAndAnswer> = ArrayList()
    }

    /**
     * One list is reused by every submission from this view model.
     */
    private val questionAnswers by lazy(EmptyAnswerListProvider)

    override fun onStart() {
    }

    /**
     * The callback runs on the IO dispatcher, not the main thread; if it returns null, null is
     * posted and nothing is uploaded.
     */
    fun submitImageAnswer(context: Context, inviteCode: String, createBitmapCallback: () -> Bitmap?) {
        viewModelScope.launch(ErrorReporter.createHandler { serverVmLiveData.postValue(null) }) {
            withContext(Dispatchers.IO) {

                val bitmap = createBitmapCallback()
                if (bitmap == null) {
                    serverVmLiveData.postValue(null)
                    return@withContext
                }

                // The current time in milliseconds is used as the file name.
                val imagePath = FileUtils.saveBitmapToFile(context,bitmap, System.currentTimeMillis().toString())
                if (TextUtils.isEmpty(imagePath)) {
                    serverVmLiveData.postValue(null)
                    return@withContext
                }

                // 上传图片
                val response = uploadService.getUploadParam()
                // If the upload parameters carry no token, an empty string is passed instead.
                val uploadKey =
                    QiNiuUploader.uploadImage(
                        imagePath!!,
                        ImageUrls.getAttachmentPrefix(),
                        response.uptoken ?: ""
                    )

                // Clearing first means the list holds only this submission's answer, never one
                // left from an earlier call.
                questionAnswers.clear()
                val attachment = Attachment(
                    width = bitmap.width,
                    height = bitmap.height,
                    key = uploadKey.key,
                    mimeType = uploadKey.mimeType
                )

                questionAnswers.add(QuestionAndAnswer(attachment = attachment))

                val serverVm = serverService.submitServerValidation(
                    serverId,
                    questionAnswers,
                    inviteCode
                )
                serverVmLiveData.postValue(serverVm)

                // 删除临时图片
                FileUtils.deleteFile(imagePath)
            }
        }
    }

    class Factory(
        private val serverService: ServerApi,
        private val serverId: String,
        private val uploadService: UploadSource
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // The Factory takes uploadService last, so create passes the arguments in the
            // constructor's order.
            return ServerValidateImageAnswerViewModel(serverService, uploadService, serverId) as T
        }
    }
}
