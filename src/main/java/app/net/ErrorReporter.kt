/*
 * Turns a failure into user feedback: report logs the stack trace, ignores cancellations, and maps
 * HTTP errors, unknown hosts, timeouts and other throwables to toast text. For a 403 response, the
 * server's redirectAction can also trigger verification, captcha, logout or an upgrade check.
 * Toasts and the captcha and logout tasks are posted to the Android main thread as Runnables.
 * createHandler wraps report in a coroutine exception handler that runs a callback afterwards.
 */
package app.net

import app.navigation.page.VerificationRouter
import app.navigation.page.VerifyCodeRoute
import app.session.LogoutHelper
import app.util.ToastUtils
import com.syvonia.scaffold.common.config.modlue.RetrofitProvider
import com.tencent.bugly.beta.Beta
import com.u17173.ark_client_android.util.GtUtils
import com.u17173.ark_data.model.HttpError
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineExceptionHandler
import retrofit2.HttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmStatic

/**
 * 网络请求出错处理器
 */
class ErrorReporter {
    companion object {
        @JvmStatic
        fun report(throwable: Throwable) {
            // The stack trace is printed for every throwable, including the cancellations returned
            // from below.
            throwable.printStackTrace()
            // 结束协程不报错
            if (throwable is CancellationException) {
                // kotlinx.coroutines.CancellationException is an alias of this class, so cancelled
                // coroutines stop here without a toast.
                return
            }
            val httpTips = "网络连接异常"
            if (throwable is HttpException) {
                val httpException = throwable
                val code = httpException.code()
                // A 401 only shows the login prompt; the error body is never read.
                if (code == 401) {
                    showToast("请先登录")
                } else {
                    // string() consumes the body; when there is no body, no toast is shown at all.
                    val body = httpException.response()?.errorBody()?.string()
                    if (body != null) {
                        try {
                            val errorBean = RetrofitProvider.getInstance().gson.fromJson(body, HttpError::class.java)
                            // A null message falls back to httpTips.
                            showToast(errorBean.message ?: httpTips)
                            // Redirect actions are honoured only on 403, and an unmatched action
                            // does nothing beyond the toast.
                            if (httpException.code() == 403) {
                                when (errorBean.redirectAction) {
                                    "require_auth_verified" -> {
                                        VerificationRouter.openVerification()
                                    }
                                    "require_captcha_verified" -> {
                                        // Captcha and logout are posted to the main thread, while
                                        // the upgrade check below runs on the calling thread.
                                        AndroidSchedulers.mainThread().createWorker().schedule(GeetestDismissTask)
                                    }
                                    "user_banned" -> {
                                        AndroidSchedulers.mainThread().createWorker().schedule(SessionClearTask)
                                    }
                                    "require_upgrade" -> {
                                        Beta.checkUpgrade(false, false)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception from parsing or from the redirect branches ends here
                            // and shows the raw throwable text instead.
                            showToast(throwable.toString())
                        }
                    }
                }
            } else if (throwable is UnknownHostException) {
                showToast("网络连接异常")
            } else if (throwable is SocketTimeoutException) {
                showToast("网络连接超时")
            } else {
                showToast(throwable.toString())
            }
        }

        private class ErrorLogTask(private val tips: String) : Runnable {
            override fun run() {
                ToastUtils.showMessage("发生了奇怪的错误：$tips")
            }
        }

        private object GeetestDismissTask : Runnable {
            override fun run() {
                GtUtils.startCaptcha()
            }
        }

        private object SessionClearTask : Runnable {
            override fun run() {
                LogoutHelper.logout()
                VerifyCodeRoute.navigate()
            }
        }

        /**
         * Posting through a main-thread worker lets report be called from any thread.
         */
        fun showToast(tips: String) {
            AndroidSchedulers.mainThread().createWorker().schedule(ErrorLogTask(tips))
        }

        @JvmStatic
        fun createHandler(callback: () -> Unit = NoOpCallback): CoroutineExceptionHandler {
            return CallbackExceptionHandler(callback)
        }

        private object NoOpCallback : () -> Unit {
            override fun invoke() {}
        }

        private class CallbackExceptionHandler(
                private val callback: () -> Unit
        ) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                report(exception)
                callback()
            }
        }
    }
}
