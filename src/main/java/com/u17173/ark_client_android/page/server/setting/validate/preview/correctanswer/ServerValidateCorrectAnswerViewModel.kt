/*
 * Submits a question and its answer for a single server, plus an invite code, and exposes the
 * returned server in serverLiveData, which the correct-answer activity observes. The server id is
 * supplied once, through Factory, when the view model is created.
 */
package com.u17173.ark_client_android.page.server.setting.validate.preview.correctanswer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.net.launchSafely
import app.remote.api.ServerApi
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_data.model.PostServerValidateQuestion
import com.u17173.ark_data.vm.ServerVm
import g.v.j_2
import h.b.z0

class ServerValidateCorrectAnswerViewModel(private val serverService: ServerApi, private val serverId: String) :
    BaseViewModel() {

    /**
     * The create method never checks modelClass and always builds this view model, so the factory
     * only works when this class is the one requested.
     */
    class Factory(
        private val serverService: ServerApi,
        private val serverId: String
    ) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("unchecked_cast")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return ServerValidateCorrectAnswerViewModel(serverService, serverId) as T
        }
    }

    override fun onStart() {

    }

    /**
     * The last posted server stays in the LiveData, so an observer added afterwards, for example
     * by a recreated activity, receives it again.
     */
    val serverLiveData = MutableLiveData<ServerVm>()

    fun submitAnswer(question: String, answer: String, inviteCode: String) {
        launchSafely(this, z0.b(), {
            val p = j_2.b(PostServerValidateQuestion.QuestionAndAnswer(question, answer))
            //提交答案加入群组
            val serverVm = serverService.submitServerValidation(serverId, p, inviteCode)
            // postValue is usable from a thread other than the main thread, and observers get the
            // value on the main thread.
            serverLiveData.postValue(serverVm)
        }, {
            // Null lets the observing activity close its loading dialog while treating the
            // submission as not having joined.
            serverLiveData.postValue(null)
        })
    }
}
