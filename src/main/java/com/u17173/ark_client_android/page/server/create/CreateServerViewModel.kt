/*
 * Drives a create-server form: submit posts 1 to viewState, uploads the optional icon and cover
 * images through QiNiuUploader with a token from uploadService, then calls createServer with the
 * returned keys. On success it stores the server, marks it joined and posts 2, while any exception
 * posts 3 and is reported. onStart triggers loadTags, which fetches tags on the IO dispatcher and
 * posts them to tags.
 */
package com.u17173.ark_client_android.page.server.create

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.net.ErrorReporter
import app.net.ImageUrls
import app.remote.api.ServerApi
import app.remote.api.UploadSource
import app.upload.QiNiuUploader
import app.util.FileUtils
import app.util.ToastUtils
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.QiNiuResult
import com.u17173.ark_data.model.Tag
import com.u17173.ark_data.vm.ServerVm
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateServerViewModel(
    private val mService: ServerApi,
    private val uploadService: UploadSource
) : BaseViewModel() {
    val tags = MutableLiveData<List<Tag>>()
    //返回的服务器信息
    var server: ServerVm? = null
    // 1: in progress, 2: success, 3: failure
    val viewState = MutableLiveData<Int>()



    fun submit(
        info: String,
        title: String?,
        tagId: String,
        iconPath: String,
        coverPath: String,
        sercetCode: String
    ) {
        // Posted before the coroutine starts so observers can show progress while the uploads run.
        viewState.postValue(1)

        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                ByteArrayOutputStream().use {
                    try {
                        // One upload parameter fetch serves both images, and a null uptoken is
                        // passed as an empty string.
                        val uploadParam = uploadService.getUploadParam()

                        var iconResult: QiNiuResult? = null
                        if (!TextUtils.isEmpty(iconPath)) {
                            iconResult = QiNiuUploader.uploadImage(
                                iconPath, ImageUrls.getAttachmentPrefix(), uploadParam.uptoken ?: ""
                            )
                            // The local icon file is removed only after a successful upload,
                            // because an exception from uploadImage skips this line.
                            FileUtils.deleteFile(iconPath)
                        }

                        var coverResult: QiNiuResult? = null
                        if (!TextUtils.isEmpty(coverPath)) {
                            coverResult = QiNiuUploader.uploadImage(
                                coverPath, ImageUrls.getAttachmentPrefix(), uploadParam.uptoken ?: ""
                            )
                        }
                        //请求接口创建服务器
                        val postServer = PostServer(
                            info = info,
                            name = title,
                            tagId = tagId,
                            icon = iconResult?.key ?: "",
                            game_code = sercetCode,
                            cover_img = coverResult?.key ?: ""
                        )
                        // createServer runs only after both uploads finish, and any earlier
                        // failure jumps to the catch, so no server is created.
                        val newServer = mService.createServer(postServer)
                        newServer.joined = true
                        // server is assigned before state 2 is posted, so an observer reacting to
                        // 2 finds it set.
                        server = newServer
                        viewState.postValue(2)
                        if (!TextUtils.isEmpty(iconResult?.key)) {
                            // The toast needs the main thread because this block runs on IO.
                            withContext(Dispatchers.Main) {
                                ToastUtils.showMessage("头像上传成功")
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure, whether an upload or the request, ends as state 3, and
                        // server keeps its previous value.
                        viewState.postValue(3)
                        ErrorReporter.report(e)
                    }
                }
            }
        }
    }

    override fun onStart() {
        // Tags are fetched again every time onStart runs.
        loadTags()
    }

    fun loadTags() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val tagList = mService.getTags()
                    // postValue is needed because this runs on an IO thread, and a failed fetch
                    // leaves tags unchanged.
                    tags.postValue(tagList)

                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }
        }
    }
}
