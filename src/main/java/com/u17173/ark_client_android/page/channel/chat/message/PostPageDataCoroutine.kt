/*
 * Publishes a loaded page of messages to the view model's pageData, pairing the page view model
 * with its index in a LoadPageDataInfo.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import com.u17173.ark_data.model.LoadPageDataInfo
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.Page
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.PageVm

internal class PostPageDataCoroutine(
    private val vm: PageVm<MessageVm>,
    private val page: Page<Message>,
    private val model: BaseChatMessageViewModel,
    private val index: Int,
    private val page1: Page<Message>
) {


    suspend fun run(
    ) {
        // Assigning LiveData.value directly is only allowed on the main thread, so run must be
        // called from a main-thread coroutine.
        model.pageData.value = LoadPageDataInfo(index, vm);
    }

}
