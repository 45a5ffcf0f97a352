package com.u17173.ark_client_android.page.channel.chat.message

import com.u17173.ark_data.model.LoadPageDataInfo
import com.u17173.ark_data.model.Page
import com.u17173.ark_data.vm.PageVm

internal class PostPageDataCoroutine(
    private val vm: PageVm,
    private val page: Page,
    private val model: BaseChatMessageViewModel,
    private val index: Int,
    private val page1: Page
) {


    suspend fun run(
    ) {
        // Only index and vm are published.
        model.pageData.value = LoadPageDataInfo(index, vm);
    }

}
