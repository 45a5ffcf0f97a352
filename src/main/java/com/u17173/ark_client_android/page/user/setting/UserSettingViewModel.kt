/*
 * Computes and clears the app's on-disk caches off the main thread and reports the formatted size
 * through the cacheSize LiveData. calculateCacheSize sums the internal cache directory and the
 * external cache directory, which is included only when external storage is mounted. clearCache
 * deletes those plus a file-selector folder on external storage, then posts 0B. Both run in
 * viewModelScope on Dispatchers.IO and use postValue because they are off the main thread. Any
 * exception goes to ErrorReporter instead of propagating. The first size is computed when the base
 * class calls onStart.
 */
package com.u17173.ark_client_android.page.user.setting

import android.app.Application
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvonia.scaffold.common.config.AppManager
import com.syvonia.scaffold.mvvm.BaseViewModel
import app.net.ErrorReporter
import app.util.FileSelectorCache
import app.util.FileUtils
import app.util.SizeFormatter
import app.util.ToastUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserSettingViewModel : BaseViewModel() {

    val cacheSize = MutableLiveData<String>()

    fun calculateCacheSize() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val app: Application = AppManager.getInstance().app
                    val cache = app.cacheDir?.absolutePath
                    val external = getExternalCachePath()

                    // For example, 3000 bytes internal plus 1000 external gives 4000, which
                    // SizeFormatter turns into the label text.
                    val value: Long = FileUtils.getSize(cache) + FileUtils.getSize(external)
                    cacheSize.postValue(SizeFormatter.format(value))
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }
        }
    }

    fun clearCache() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // Gives FileSelectorCache the application, held by weak references, before its
                    // folder on external storage is deleted.
                    FileSelectorCache.setContext(WeakReference(AppManager.getInstance().app))
                    FileSelectorCache.setApplication(WeakReference(AppManager.getInstance().app))
                    FileUtils.delete(Environment.getExternalStorageDirectory().toString() + "/comvincentfileselectorcache/")
                    AppManager.getInstance().app.cacheDir?.absolutePath?.let { FileUtils.delete(it) }
                    getExternalCachePath()?.let { FileUtils.delete(it) }
                    // Posts 0B directly rather than measuring the directories again.
                    cacheSize.postValue("0B")
                    // The toast has to be shown on the main thread, so this switches to
                    // Dispatchers.Main from inside the IO block.
                    withContext(Dispatchers.Main) {
                        ToastUtils.showMessage("缓存清除完毕")
                    }
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }
        }
    }

    /**
     * Returns null when external storage is not mounted or externalCacheDir is null, so callers
     * skip the external part.
     */
    private fun getExternalCachePath(): String? {
        val state = Environment.getExternalStorageState()
        val mounted = Environment.MEDIA_MOUNTED == state
        if (!mounted) return null
        val cache = AppManager.getInstance().app.externalCacheDir
        return cache?.absolutePath
    }

    override fun onStart() {
        calculateCacheSize()
    }

}
