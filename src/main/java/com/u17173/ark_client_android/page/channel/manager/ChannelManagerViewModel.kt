/*
 * Backs a screen that edits a server's channel categories and their channels. It keeps two views
 * of the same objects: groups, where each category holds its own channel list, and items, a flat
 * list of each category followed by its channels, which is published through listData. Each edit
 * first calls ChannelApi on the IO dispatcher. It then updates items and groups on the main thread
 * and reports through itemChange and operationState. onLoadData builds items from groups, and
 * saveChannelLayout rebuilds groups from the order of items. The backup and restore pairs snapshot
 * either list so it can be reset.
 */
package com.u17173.ark_client_android.page.channel.manager

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.callback.StringCallback
import app.channel.mapper.ChannelGroupMapper
import app.channel.mapper.ChannelMapper
import app.net.ErrorReporter
import app.net.launchSafely
import app.remote.api.ChannelApi
import app.util.ToastUtils
import com.syvonia.scaffold.mvvm.list.ChangeItemInfo
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.OperationResultState
import com.u17173.ark_data.vm.ChannelGroupVm
import com.u17173.ark_data.vm.ChannelVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChannelManagerViewModel(
    channelGroups: MutableList<ChannelGroupVm>,
    private val channelService: ChannelApi,
    private val categoryListStateHandler: StringCallback
) : BaseStateViewModel() {


    /**
     * This is the caller's list itself, not a copy, so every add, remove or clear here also
     * changes the list passed in.
     */
    private val groups = channelGroups

    /**
     * Each operation sets code 1 before its request, code 2 after success, and code 3 in the
     * second block given to launchSafely or in the catch block.
     */
    val operationState = MutableLiveData<OperationResultState>()

    val itemChange = MutableLiveData<ChangeItemInfo<Any?>>()

    val listData = MutableLiveData<List<Any>>()

    /**
     * Set to true after each successful edit; nothing in this class sets it back to false.
     */
    var changed = false

    /**
     * A shallow snapshot: the elements are the same objects, so restoring brings back membership
     * and order but not edits such as a changed title or channel list.
     */
    private val itemsBackup = mutableListOf<Any>()

    private val groupsBackup = mutableListOf<ChannelGroupVm>()

    // Flat list: each category followed by its channels
    private val items = mutableListOf<Any>()

    /**
     * Set to true only after a sort or a layout save succeeds.
     */
    val saveEnabled = MutableLiveData<Boolean>()

    fun backupGroups() {
        groupsBackup.clear()
        groupsBackup.addAll(groups)
    }

    fun backupItems() {
        itemsBackup.clear()
        itemsBackup.addAll(items)
    }

    fun restoreGroups() {
        groups.clear()
        groups.addAll(groupsBackup)
    }

    fun restoreItems() {
        items.clear()
        items.addAll(itemsBackup)
    }


    fun createCategory(serverId: String, categoryTitle: String) {
        operationState.value = OperationResultState("正在创建中", 1)
        // The ChannelGroupVm returned by getChannelGroup becomes the new category row.
        launchSafely(this, Dispatchers.IO, {
            val vm = channelService.getChannelGroup(serverId, categoryTitle)
            withContext(Dispatchers.Main) {
                items.add(vm)
                // The row is appended at the end, after the last channel of the last category, so
                // the flat order still holds; with 5 rows it lands at index 5.
                itemChange.value = ChangeItemInfo(items.size - 1, vm, 0)
                operationState.value = OperationResultState("正在创建中", 2)
                groups.add(vm)
                changed = true
            }
        }, {
            operationState.postValue(OperationResultState("正在创建中", 3))
        })
    }

    fun deleteCategory(serverId: String, categoryId: String) {
        operationState.value = OperationResultState("正在删除中", 1)
        launchSafely(this, Dispatchers.IO, {
            channelService.deleteChannelGroup(serverId, categoryId)

            // If no row has this id the callback never runs, so neither success code 2 nor changed
            // is set.
            findCategory(categoryId) { index, category ->
                withContext(Dispatchers.Main) {
                    items.removeAt(index)
                    itemChange.value = ChangeItemInfo(index, category, 1)
                    operationState.value = OperationResultState("正在删除中", 2)
                    groups.remove(category)
                    changed = true
                }
            }
        }, {
            operationState.postValue(OperationResultState("正在删除中", 3))
        })
    }

    fun sortCategories(serverId: String) {
        operationState.value = OperationResultState("正在提交中", 1)
        launchSafely(this, Dispatchers.IO, {
            // Sends the current order of groups; each id goes through toInt, which throws on text
            // that is not a number.
            channelService.getChannelGroups(serverId, groups.map { it.id.toInt() }.toMutableList())

            operationState.postValue(OperationResultState("正在提交中", 2))
            withContext(Dispatchers.Main) {
                // Rebuilds items from groups, so the list shown follows the order just sent.
                onLoadData()
                saveEnabled.value = true
                ToastUtils.showMessage("频道分类排序完成")
            }
            changed = true
        }, {
            operationState.postValue(OperationResultState("正在提交中", 3))
        })
    }

    fun updateCategory(serverId: String, categoryId: String, categoryTitle: String) {
        operationState.value = OperationResultState("正在提交中", 1)
        launchSafely(this, Dispatchers.IO, {
            channelService.updateChannelGroup(categoryId, serverId, categoryTitle)

            findCategory(categoryId) { index, category ->
                category.title = categoryTitle
                itemChange.postValue(ChangeItemInfo(index, category, 2))
                categoryListStateHandler.accept(categoryId)
                operationState.postValue(OperationResultState("正在提交中", 2))
            }
            changed = true
        }, {
            operationState.postValue(OperationResultState("正在提交中", 3))
        })
    }

    fun addChannel(channel: ChannelVm) {
        launchSafely(this, Dispatchers.IO, {
            channel.needNotified = true
            // With no categories nothing happens, and no operationState is reported for this
            // method.
            groups.firstOrNull()?.id?.let { categoryId ->
                findCategory(categoryId) { index, category ->
                    // On the main thread, so the list shown never holds a row it has not been told of
                    withContext(Dispatchers.Main) {
                        // Insert after the last channel of the first category
                        val insetIndex = index + category.items.size + 1
                        // The channel is added to items before category.items, so the size does
                        // not count it yet; with the first category at 0 and 3 channels, it goes
                        // in at 0 + 3 + 1 = 4.
                        items.add(insetIndex, channel)
                        ChannelGroupMapper.bindChannel(channel, category)
                        itemChange.value = ChangeItemInfo(insetIndex, channel, 0)
                        category.items.add(channel)
                        changed = true
                    }
                }
            }
        })
    }

    fun deleteChannel(categoryId: String, channelId: String) {
        operationState.value = OperationResultState("正在删除中", 1)
        launchSafely(this, Dispatchers.IO, {
            channelService.deleteChannel(categoryId, channelId)

            // Removes the channel from its category's own list first; the flat list is searched
            // separately below by channel id.
            findCategory(categoryId) { _, category ->
                category.items.forEachIndexed { index, channelVm ->
                    if (channelVm.id == channelId) {
                        category.items.removeAt(index)
                        // Leaves the lambda as soon as the row is removed, so the loop never goes
                        // on over a list that has just changed.
                        return@findCategory
                    }
                }
            }
            // Matches the first channel row with this id anywhere in items, not only under
            // categoryId.
            findChannel(channelId) { index, channel ->
                withContext(Dispatchers.Main) {
                    items.removeAt(index)
                    itemChange.value = ChangeItemInfo(index, channel, 1)
                    operationState.value = OperationResultState("正在删除中", 2)
                    changed = true
                }
            }

        }, {
            operationState.postValue(OperationResultState("正在删除中", 3))
        })
    }

    override fun onRetry() {
    }

    override fun onLoadData() {
        // Sets viewState to 1 before the rebuild and to 2 once items is filled.
        viewState.value = 1
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                items.clear()
                // For example, A holding a1 and a2 and B holding b1 give [A, a1, a2, B, b1].
                groups.forEach {
                    items.add(it)
                    items.addAll(it.items)
                }
                viewState.value = 2
                // Sets the items list itself, so later edits to items also show up in the set
                // list.
                listData.value = items
            }
        }
    }

    /**
     * Undoes onLoadData, taking order from items, then sends the result; errors are caught here,
     * not through launchSafely.
     */
    fun saveChannelLayout(serverId: String) {
        operationState.value = OperationResultState("正在提交中", 1)
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // Rebuild the categories and their channels from the flat list order
                    groups.clear()
                    items.forEach {
                        if (it is ChannelGroupVm) {
                            groups.add(it)
                            // Each category's channel list is emptied when its row is reached, so
                            // a channel is filed only under the nearest category before it; [A,
                            // a1, B, b1, b2] gives A [a1] and B [b1, b2].
                            it.items.clear()
                        }
                        if (it is ChannelVm) {
                            // A channel row before any category has no group to join and is left
                            // out of groups.
                            groups.lastOrNull()?.let { group ->
                                group.items.add(it)
                                ChannelGroupMapper.bindChannel(it, group)
                            }
                        }
                    }
                    channelService.getChannels(serverId, groups)
                    operationState.postValue(OperationResultState("正在提交中", 2))
                    withContext(Dispatchers.Main) {
                        onLoadData()
                        saveEnabled.value = true
                    }
                    changed = true
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    operationState.postValue(OperationResultState("正在提交中", 3))
                }
            }
        }
    }

    fun updateChannel(newChannel: ChannelVm) {
        // TextUtils.isEmpty is true for null as well as empty ids, so the fallback to an empty
        // string below is never used for lookup.
        if (TextUtils.isEmpty(newChannel.id)) return

        launchSafely(this, Dispatchers.IO, {
            findChannel(newChannel.id ?: "") { index, channel ->
                itemChange.postValue(ChangeItemInfo(index, channel))
                // The object in items is kept and its state is copied across, so positions in the
                // flat list stay the same.
                ChannelMapper.copyChannelState(channel, newChannel)
                changed = true
            }
        })
    }

    // Calls back with the position of the first matching category in the flat list
    suspend fun findCategory(categoryId: String, callback: suspend (index: Int, category: ChannelGroupVm) -> Unit) {
        // A linear scan that calls back at most once; after the callback, return leaves the whole
        // function, and with no match the callback never runs.
        items.forEachIndexed { index, item ->
            if (item is ChannelGroupVm && item.id == categoryId) {
                callback(index, item)
                return
            }
        }
    }

    // Calls back with the position of the first matching channel in the flat list
    suspend fun findChannel(channelId: String, callback: suspend (index: Int, channel: ChannelVm) -> Unit) {
        // Same scan as findCategory but for channel rows; a category with the same id is skipped
        // by the type check.
        items.forEachIndexed { index, item ->
            if (item is ChannelVm && item.id == channelId) {
                callback(index, item)
                return
            }
        }

    }
}
