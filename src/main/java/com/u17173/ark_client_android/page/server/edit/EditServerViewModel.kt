/*
 * Edits the server named by serverId: submitServer posts the submitting state, then saveServer
 * uploads any new local icon and cover images, keeps only links with a URL, sends the update and
 * stores the returned ServerVm. viewState moves from 1 to 2 on success or 3 on failure, and
 * serverVm is assigned before 2 is posted so observers can read it. onStart loads the tag list
 * into tags. addDefaultLinks stands apart and pads a link list with the fixed titles it lacks.
 */
package com.u17173.ark_client_android.page.server.edit

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.net.ImageUrls
import app.net.launchSafely
import app.remote.api.ServerApi
import app.remote.api.UploadSource
import app.upload.QiNiuUploader
import app.util.FileUtils
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.Server
import com.u17173.ark_data.model.Tag
import com.u17173.ark_data.vm.ServerVm
import h.b.z0

/**
 * 编辑服务器。
 *
 * @property mService 数据仓库。
 */
class EditServerViewModel(
    private val mService: ServerApi,
    private val serverId: String,
    private val uploadService: UploadSource
) : BaseViewModel() {
    // 保存成功后返回的服务器数据。
    var serverVm: ServerVm? = null

    // 标签列表。
    val tags = MutableLiveData<List<Tag>>()

    // 1：提交中，2：提交成功，3：提交失败。
    val viewState = MutableLiveData<Int>()

    // 默认链接。
    private val defaultLinks: List<Server.Link> by lazy {
        // addDefaultLinks matches on title only, so each title here is added to a list at most
        // once.
        listOf(
            Server.Link("", "官网"),
            Server.Link("", "爱发电"),
            Server.Link("", "微博"),
            Server.Link("", "B站"),
            Server.Link("", "公众号"),
            Server.Link("", "即刻"),
            Server.Link("", "知乎"),
            Server.Link("", "豆瓣")
        )
    }

    /**
     * 保存服务器。
     *
     * @param postServer 服务器数据。
     * @param iconPath 图标本地地址。
     * @param coverPath 封面本地地址。
     */
    fun saveServer(postServer: PostServer, iconPath: String, coverPath: String) {
        // The block runs on the dispatcher from z0.b(), and the error lambda posts 3. Before the
        // update is sent, links whose url is empty are removed and the rest are put into a new
        // ArrayList.
        launchSafely(dispatcher = z0.b(), block = {
            if (!TextUtils.isEmpty(iconPath)) {
                // Each key is replaced only when a new local path is given; otherwise the key
                // already in postServer is sent as is. Icon and cover upload one after the other.
                postServer.iconKey = uploadImage(iconPath)
            }

            if (!TextUtils.isEmpty(coverPath)) {
                postServer.coverKey = uploadImage(coverPath)
            }

            // 剔除没填写链接的空链接。
            postServer.links = (ArrayList(postServer.links.filter { link -> link.url.isNotEmpty() }))

            val serverVmData = mService.updateServer(id = serverId, body = postServer)
            serverVm = serverVmData
            viewState.postValue(2)

            if (!TextUtils.isEmpty(iconPath)) {
                // Only the local icon file is deleted after a successful save; the cover file is
                // kept.
                FileUtils.deleteFile(iconPath)
            }
        }, error = {
            viewState.postValue(3)
        })
    }

    /**
     * 加载标签列表。
     */
    fun loadTags() {
        // postValue is used because the block runs on the z0.b() dispatcher rather than through
        // setValue on the caller's thread.
        launchSafely(dispatcher = z0.b(), block = {
            val tags = mService.getTags()
            this@EditServerViewModel.tags.postValue(tags)
        })
    }

    /**
     * 添加默认的网站。
     *
     * @param links 链接列表。
     */
    fun addDefaultLinks(links: MutableList<Server.Link>) {
        // Example: for links titled 官网 and 微博, the other six defaults are appended in defaultLinks
        // order. A link with a matching title blocks the default whatever its url is.
        for (link in defaultLinks) {
            var added = false

            for (linkItem in links) {
                if (linkItem.title == link.title) {
                    added = true
                }
            }

            if (!added) {
                links.add(link)
            }
        }
    }

    /**
     * 提交服务器。
     *
     * @param iconPath 图标本地地址。
     * @param coverPath 封面本地地址。
     * @param postServer 服务器数据。
     */
    fun submitServer(iconPath: String, coverPath: String, postServer: PostServer?) {
        // A null postServer returns before any state is posted.
        postServer ?: return
        viewState.postValue(1)
        saveServer(postServer = postServer, iconPath = iconPath, coverPath = coverPath)
    }

    /**
     * 上传图片。
     *
     * @return 上传成功后图片的 key。
     */
    private suspend fun uploadImage(path: String): String {
        // Upload parameters are fetched for each image, so an icon and a cover make two requests.
        val response = uploadService.getUploadParam()
        val result = QiNiuUploader.uploadImage(
            path,
            ImageUrls.getAttachmentPrefix(),
            response.uptoken ?: ""
        )
        // This key is what saveServer stores in iconKey or coverKey.
        return result.key
    }

    override fun onStart() {
        // Tags reload on every onStart call.
        loadTags()
    }
}
