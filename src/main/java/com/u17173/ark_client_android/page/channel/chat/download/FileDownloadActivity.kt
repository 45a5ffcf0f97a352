/*
 * Screen that downloads one chat file: the intent extras give the name, size, URL and message id,
 * and the name and size are shown at once. The name, URL and id feed the FileDownloadViewModel.
 * The start button asks for storage permission and then starts or resumes the download.
 * observerData turns each FileDownInfo state from the ViewModel into a layout, and the completed
 * state stores the file that the open button hands to an outside app through a chooser.
 */
package com.u17173.ark_client_android.page.channel.chat.download

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import app.net.requestStoragePermission as requestStoragePermissionFromActivity
import app.util.FileUtils
import app.util.SizeFormatter
import app.util.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.u17173.ark_client_android.R
import com.u17173.ark_data.database.ArkDatabase
import com.u17173.ark_data.model.FileDownInfo
import kotlinx.android.synthetic.main.channel_activity_file_download.*
import java.io.File

@Route(path = "/page/channel/download")
class FileDownloadActivity : BaseActivity<FileDownloadViewModel>() {

    /**
     * Extras are read lazily on first use; a missing string extra stays null until getViewModel
     * turns it into an empty string.
     */
    private val messageId by lazy { intent.getStringExtra("message_id") }

    private val fileName by lazy { intent.getStringExtra("file_name") }

    private val fileUrl by lazy { intent.getStringExtra("file_url") }

    /**
     * A missing size reads as 0 bytes.
     */
    private val fileSize by lazy { intent.getLongExtra("file_size", 0L) }

    /**
     * Set only by showCompleted; while it is null the open button does nothing.
     */
    private var downloadedFile: File? = null

    override fun getLayoutId(): Int = R.layout.channel_activity_file_download

    override fun initView() {
        ivShow.setText(fileName)
        tvSize.setText("文件大小: " + SizeFormatter.formatSize(fileSize))
    }

    override fun getViewModel(): FileDownloadViewModel? {
        return FileDownloadViewModel(fileUrl.orEmpty(), fileName.orEmpty(), messageId.orEmpty(), ArkDatabase.instance.getMessageFileDao())
    }

    override fun registerEvent() {
        btOpenFile.setOnClickListener {
            downloadedFile?.let { openFile(it) }
        }

        btStartDownload.setOnClickListener {
            // The ViewModel call sits in the permission callback rather than running straight from
            // the click.
            requestStoragePermissionFromActivity {
                mViewModel?.startOrResumeDownload()
            }
        }

        toolbarLeftIcon.setOnClickListener {
            finish()
        }

        pbDownload.setQMUIProgressBarTextGenerator(ProgressTextGenerator)
    }

    override fun unregisterEvent() {
    }

    private fun openFile(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri: Uri
        // Android 7.0以下直接使用文件uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file)
        } else {
            // 7.0以后需通过FileProvider提供uri，并授予临时uri读取权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            //参数2:清单文件中provider节点里面的authorities
            uri = FileProvider.getUriForFile(this@FileDownloadActivity, "com.u17173.ark_client_android.provider", file)
        }
        // An extension with no known MIME type gives a null type.
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(file)))
        startActivity(Intent.createChooser(intent, "请选择应用打开文件"))
    }

    override fun observerData() {
        mViewModel?.fileDownInfo?.observe(this, object : Observer<FileDownInfo> {
            override fun onChanged(down: FileDownInfo?) {
                // A null value throws here. States map as 0 downloading, 1 done, 2 error, 3 idle
                // and 4 progress, and any other number changes nothing, so FileDownInfo(4,
                // progress = 37) only moves the bar to 37.
                when (down!!.state) {
                    0 -> showDownloading()
                    1 -> showCompleted(down.file)
                    2 ->
                        showError(down.error)
                    3 -> showIdleStateLayout()
                    4 -> updateProgress(down.progress)
                }
            }
        })
    }

    override fun observerEvent() {
    }

    fun updateProgress(progress: Int) {
        pbDownload.setProgress(progress, true)
    }

    fun showDownloading() {
        btStartDownload.visibility = View.GONE
        btOpenFile.visibility = View.GONE
        pbDownload.visibility = View.VISIBLE
        // Each new download restarts the bar at 0.
        pbDownload.setProgress(0, true)
    }

    fun showCompleted(file: File?) {
        pbDownload.visibility = View.GONE
        btStartDownload.visibility = View.GONE
        btOpenFile.visibility = View.VISIBLE
        downloadedFile = file
    }

    fun showError(error: Throwable?) {
        showIdleStateLayout()
        // With a message, the trace is printed and the toast includes the message, and return
        // skips the plain toast below.
        error?.message?.let {
            error.printStackTrace()
            ToastUtils.showMessage("文件下载失败: $it")
            return
        }
        ToastUtils.showMessage("文件下载失败")
    }

    fun showIdleStateLayout() {
        btStartDownload.visibility = View.VISIBLE
        btOpenFile.visibility = View.GONE
        pbDownload.visibility = View.GONE
    }
}
