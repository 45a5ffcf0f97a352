/*
 * Loads the validation questions for a server and submits answers through ServerApi, with both
 * calls running on the IO dispatcher. onLoadData reports progress through viewState and
 * questionsLiveData, and submitAnswers reports its result through serverLiveData. The Factory
 * exists so these constructor arguments can reach the view model through ViewModelProvider.
 */
package com.u17173.ark_client_android.page.server.setting.validate.preview.multi

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.PostServerValidateQuestion
import com.u17173.ark_data.vm.ServerValidationVm
import com.u17173.ark_data.vm.ServerVm

import app.remote.api.ServerApi
import app.net.launchSafely

import kotlinx.coroutines.Dispatchers

class MultiQuestionPreviewViewModel(
        val serverService: ServerApi,
        val questionText: String,
        val serverId: String
) : BaseStateViewModel() {

    val questionsLiveData = MutableLiveData<List<ServerValidationVm.MultiQuestionVm>>()
    val serverLiveData = MutableLiveData<ServerVm?>()

    fun submitAnswers(questionAndAnswers: List<PostServerValidateQuestion.QuestionAndAnswer>, inviteCode: String) {
        // postValue is used because this block runs on an IO thread; the error branch posts null
        // so the observer can still dismiss its dialog.
        launchSafely(Dispatchers.IO, {
            val serverVm = serverService.submitServerValidation(serverId, questionAndAnswers, inviteCode)
            serverLiveData.postValue(serverVm)
        }, {
            serverLiveData.postValue(null)
        })
    }

    override fun onLoadData() {
        // view state: 1 loading, 2 loaded, 3 failed
        viewState.value = 1
        launchSafely(Dispatchers.IO, {
            val questions = serverService.getValidationQuestions(questionText)
            questionsLiveData.postValue(questions)
            viewState.postValue(2)
        }, {
            viewState.postValue(3)
        })
    }

    /**
     * A retry repeats the whole load, so viewState goes back to 1 first.
     */
    override fun onRetry() {
        onLoadData()
    }

    class Factory(
            private val serverService: ServerApi,
            private val questionText: String,
            private val serverId: String
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * The cast is unchecked because this view model is returned whatever modelClass is
         * requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return MultiQuestionPreviewViewModel(serverService, questionText, serverId) as T
        }
    }
}
