/*
 * Runs one file download for FileDownloadActivity and reports it through fileDownInfo, whose state
 * number the activity maps to a layout. startOrResumeDownload hands downloadListener to the lazily
 * built task. The listener's overrides publish state 4 with a percentage, state 0, or state 1, 3
 * or 2 depending on the cause they get, and they save the file path on state 1.
 * checkDownloadState, run on each onStart, publishes state 1 when the file already exists.
 */
package com.u17173.ark_client_android.page.channel.chat.download

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.db.MessageFileDao
import app.net.ErrorReporter
import app.util.FileUtils
import com.syvonia.scaffold.common.config.AppManager
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_data.model.FileDownInfo
import com.u17173.ark_data.model.MessageFile
import f.o.a.c
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class FileDownloadViewModel(
    url: String, name: String, val messageId: String,
    val messageFileDao: MessageFileDao
) : BaseViewModel() {

    /**
     * Keeps only the last path segment and turns a bare "." or ".." into "_" or "__", so
     * "a/../report.pdf" becomes "report.pdf".
     */
    val fileName: String = File(name).name.let { if (it == "." || it == "..") it.replace('.', '_') else it }
    val fileDownInfo = MutableLiveData<FileDownInfo>()

    private val localFile by lazy {
        File(
            FileUtils.getDownloadDir(),
            fileName
        )
    }

    /**
     * Built once, on first access, from url, the directory from FileUtils.getFileDir and fileName;
     * onCleared touches it too, so it is built even if no download ran.
     */
    private val downloadTask by lazy {
val builder = c.a(
    url,
    File(FileUtils.getFileDir(AppManager.instance.app).toString()))
builder.b(fileName)
builder.c(16)
builder.d(false)
builder.a()
    }

    private val downloadListener: f.o.a.h.l.a by lazy {
        object : f.o.a.h.l.a() {
            override fun i(task: c, currentOffset: Long, totalLength: Long){
                // Whole percent of the total, so 512 of 2048 bytes gives 25.
                val info = FileDownInfo(4, progress = (100.0 * currentOffset / totalLength).toInt())
                // setValue, unlike postValue, must run on the main thread.
                fileDownInfo.setValue(info)
            }

            override fun f(task: c, blockIndex: Int, currentOffset: Long, totalLength: Long) {}

            override fun o(task: c, model: f.o.a.h.l.b.a.b) {
                val info = FileDownInfo(0)
                fileDownInfo.setValue(info)
            }

            override fun g(task: c, cause: f.o.a.h.e.a, realCause: Exception?, model: f.o.a.h.l.b.a.b){
                if (cause == f.o.a.h.e.a.COMPLETED) {
                    val info = FileDownInfo(1, task.l())
                    fileDownInfo.setValue(info)
                    saveFilePath(task.l())
                } else if (cause == f.o.a.h.e.a.CANCELED) {
                    // Passes null to L, which startOrResumeDownload gave the marker string.
                    task.L(null)
                    val info = FileDownInfo(3, task.l())
                    fileDownInfo.setValue(info)
                } else {
                    task.L(null)
                    val info = FileDownInfo(2, error = realCause)
                    fileDownInfo.setValue(info)
                }
            }

            override fun m(task: c, taskStatus: f.o.a.h.e.b) {}
        }
    }

    fun startOrResumeDownload() {
        downloadTask?.let {
            // A non-null A() picks i(), the call onCleared also makes; otherwise the listener is
            // attached with k and L gets the marker.
            if (it.A() != null) {
                it.i()
            } else {
                it.k(downloadListener)
                it.L("mark-task-started") // mark the task has started
            }
        }
    }

    /**
     * Keeps the downloaded file's path in the message's MessageFile row, which checkDownloadState reads. A
     * non-numeric messageId keeps none.
     */
    private fun saveFilePath(file: File) {
        val id = messageId.toLongOrNull() ?: return
        // Runs the insert on the IO dispatcher and reports any exception instead of throwing it.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                messageFileDao.insertMessageFile(MessageFile(id, file.absolutePath))
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
    }

    fun checkDownloadState() {
        if (localFile.exists()) {
            // A file already in the download directory publishes state 1 at once, with the file
            // from the task, and skips the database lookup.
            val info = FileDownInfo(1, downloadTask.l())
            fileDownInfo.setValue(info)
            return
        }

        messageId.toLongOrNull()?.let {
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    try {
                        val archerMessageFile = messageFileDao.findByMessageId(it)
                        archerMessageFile?.let { file ->
                            if (File(file.filePath).exists()) {
                                // postValue is used because this runs on an IO thread; with no row
                                // or a missing file nothing is published and the layout stays as
                                // it was.
                                fileDownInfo.postValue(FileDownInfo(1, File(file.filePath)))
                            }
                        }
                    } catch (e: Exception) {
                        ErrorReporter.report(e)
                    }
                }
            }
        }
    }

    override fun onStart() {
        checkDownloadState()
    }

    override fun onCleared() {
        super.onCleared()
        downloadTask.i()
    }
}
