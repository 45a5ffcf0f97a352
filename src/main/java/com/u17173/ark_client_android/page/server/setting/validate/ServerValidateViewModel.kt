/*
 * Loads and saves a server's join-validation setting. onLoadData fetches the server and its
 * channel groups concurrently on the IO dispatcher, flattens the groups into one channel list and
 * publishes a ValidationSetting built from the server's stored validation. It also records the
 * title of the channel that setting sends to. onIconPathChanged only acts after that load has
 * published a setting: it either saves straight away or uploads an image first through uploadIcon.
 * Every save goes through saveValidation, which writes into the shared postServer and posts the
 * updated server, or null on failure.
 */
package com.u17173.ark_client_android.page.server.setting.validate

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.net.ErrorReporter
import app.net.ImageUrls
import app.net.launchSafely
import app.remote.api.ServerApi
import app.remote.api.UploadSource
import app.upload.QiNiuUploader
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.Attachment
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.vm.ChannelVm
import com.u17173.ark_data.vm.ServerValidationVm
import com.u17173.ark_data.vm.ServerVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ServerValidateViewModel(
    /** 社群接口 */
    private val serverService: ServerApi,
    /** 上传接口 */
    private val uploadService: UploadSource,
    /** 社群 ID */
    private val serverId: String,
    private val postServer: PostServer
) : BaseStateViewModel() {

    /**
     * Passes its constructor arguments straight through and returns a ServerValidateViewModel
     * whatever modelClass is requested, relying on an unchecked cast.
     */
    class Factory(
        private val serverService: ServerApi,
        private val uploadService: UploadSource,
        private val serverId: String,
        private val postServer: PostServer
    ) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ServerValidateViewModel(
                serverService = serverService,
                uploadService = uploadService,
                serverId = serverId,
                postServer = postServer
            ) as T
        }
    }

    /**
     * Set in onLoadData to the title of the channel whose id equals sendChannelId; it stays
     * unchanged when no channel matches.
     */
    var channelTitle = ""


    val validationSettingLiveData = MutableLiveData<PostServer.ValidationSetting>()

    val channelGroupsLiveData = MutableLiveData<List<ChannelVm>>()

    val serverLiveData = MutableLiveData<ServerVm>()

    /**
     * A null setting does nothing. The setting is stored in postServer before the request, so
     * postServer keeps it even when the update fails; failure posts null to serverLiveData.
     */
    fun saveValidation(validationSetting: PostServer.ValidationSetting?) {
        validationSetting ?: return
        launchSafely(
            Dispatchers.IO,
            {
                postServer.validation = validationSetting
                val serverVm = serverService.updateServer(
                    id = serverId, body = postServer
                )
                serverLiveData.postValue(serverVm)
            },
            error = {
                serverLiveData.postValue(null)
            }
        )
    }

    fun uploadIcon(iconPath: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val token = uploadService.getUploadParam()
                    val filePath = iconPath
                    val prefix = ImageUrls.getAttachmentPrefix()
                    // A missing upload token is passed as an empty string.
                    val uptoken = token.uptoken
                        ?: ""
                    // 上传图片
                    val result = QiNiuUploader.uploadImage(
                        path = filePath,
                        fileName = prefix,
                        token = uptoken
                    )
                    // This runs on an IO thread and mutates the current setting in place, so
                    // validationSettingLiveData observers are not notified; if no setting is
                    // loaded the assignment is skipped and the following save returns immediately.
                    validationSettingLiveData.value?.validateQuestionAttachment = Attachment(
                        key = result.key,
                        mimeType = result.mimeType
                    )

                    // saveValidation starts its own coroutine, so this one finishes without
                    // waiting for the server update.
                    saveValidation(validationSettingLiveData.value)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    // Upload failures post null, the same signal as a failed save.
                    serverLiveData.postValue(null)
                }
            }
        }
    }

    override fun onLoadData() {
        // viewState goes to 1 here, to 2 after a full load, and to 3 through the handler when any
        // request throws.
        viewState.value = 1
        viewModelScope.launch(ErrorReporter.createHandler {
            viewState.postValue(3)
        }) {
            withContext(Dispatchers.IO) {
                // The server request starts here and runs while the channel groups are awaited.
                val serverDeferred = async { serverService.getServerById(serverId) }
                val channelGroups = async {
                    serverService.getChannelGroupList2(
                        serverId
                    )
                }.await()
                // Keeps group order, then item order within each group, for example groups [a, b]
                // and [c] give [a, b, c].
                val channels = mutableListOf<ChannelVm>().also {
                    channelGroups.forEach { channelGroup ->
                        it.addAll(channelGroup.items)
                    }
                }.toList()
                channelGroupsLiveData.postValue(channels)
                val server = serverDeferred.await()
                // A server without validation falls back to a default Setting, so the fields below
                // never read through null.
                val serverValidationVm = server.serverValidationVm
                    ?: ServerValidationVm(
                        setting = ServerValidationVm.Setting()
                    )
                validationSettingLiveData.postValue(
                    PostServer.ValidationSetting(
                        type = serverValidationVm.type,
                        validateQuestionText = serverValidationVm.setting.validateQuestionText,
                        validateAnswer = serverValidationVm.setting.validateAnswer,
                        sendChannelId = serverValidationVm.setting.sendChannelId,
                        validateQuestionAttachment = serverValidationVm.setting.validateQuestionAttachment
                    )
                )

                // If several channels share the id, the last one's title wins.
                channels.forEach {
                    if (it.id == serverValidationVm.setting.sendChannelId) {
                        channelTitle = it.title ?: ""
                    }
                }
                viewState.postValue(2)
            }
        }
    }

    override fun onRetry() {
        // Retrying repeats the whole load, including both requests.
        onLoadData()
    }

    fun onIconPathChanged(iconPath: String) {
        if (validationSettingLiveData.value == null) {
            return
        }
        // An empty path saves without uploading, keeping whatever attachment the setting already
        // holds.
        if (TextUtils.isEmpty(iconPath)) {
            saveValidation(validationSettingLiveData.value)
        } else {
            uploadIcon(iconPath)
        }
    }
}
