/*
 * Loads one message's reactions on the IO dispatcher and reports the outcome through viewState
 * codes and the reactions LiveData. onStart and onRetry both rerun the same load. postValue is
 * used because the work does not run on the main thread.
 */
package com.u17173.ark_client_android.page.channel.chat.reaction.user

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.net.ErrorReporter
import app.remote.api.MessageApi
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.vm.ReactionVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessageReactionViewModel(
    private val messageService: MessageApi,
    private val messageId: String
) : BaseStateViewModel() {

    val reactions = MutableLiveData<List<ReactionVm>>()

    override fun onStart() {
        onLoadData()
    }

    override fun onLoadData() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val remote = messageService.getReactions(messageId)
                    // An empty result sets the empty state and leaves reactions untouched, so
                    // observers only ever receive non-empty lists.
                    if (remote.isEmpty()) {
                        // 4: empty state
                        viewState.postValue(4)
                        return@withContext
                    }
                    // 2: success state
                    viewState.postValue(2)
                    reactions.postValue(remote)
                } catch (e: Exception) {
                    // 3: failure state
                    viewState.postValue(3)
                    // Any Exception thrown by getReactions sets the failure state and is reported.
                    // The coroutine then ends normally.
                    ErrorReporter.report(e)
                }
            }
        }
    }

    override fun onRetry() {
        onLoadData()
    }
}
