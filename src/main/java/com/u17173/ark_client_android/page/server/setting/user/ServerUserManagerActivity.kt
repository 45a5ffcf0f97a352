/*
 * Lists the members of one server with a search box and opens a member's settings page on tap. The
 * view model's empty-query search loads the full list and caches it in userList. Typing sends the
 * trimmed text as a new search, and clearing the box restores the cached list without a request.
 * Results reach the MultiTypeAdapter through the serverUsers LiveData, and each ServerUserVmEvent
 * received replaces the matching row in place.
 */
package com.u17173.ark_client_android.page.server.setting.user

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.ServerUserVm
import app.chat.events.ServerUserVmEvent
import app.navigation.page.ServerUserManagerSettingRoute
import app.data.ServiceHub
import f.m.a.a
import f.u.a.l.f_2
import kotlinx.android.synthetic.main.server_activity_user_manager.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/page/server/setting/user/manager")
class ServerUserManagerActivity : BaseStateActivity<ServerUserManagerViewModel>() {

    /**
     * A missing extra gives an empty id, not null.
     */
    private val serverId by lazy {
        intent?.getStringExtra("server_id_params").orEmpty()
    }

    private val serverOwnerId by lazy {
        intent?.getStringExtra("server_owner_id_params").orEmpty()
    }

    private val adapter by lazy {
        MultiTypeAdapter()
    }

    /**
     * ViewModelProvider returns the existing instance after a configuration change, so the factory
     * and its serverId only matter when the view model is first created.
     */
    override fun getViewModel(): ServerUserManagerViewModel? {
        return ViewModelProvider(
            this,
            ServerUserManagerViewModelFactory(
                serverId,
                ServiceHub.instanceHolder.serverRepository
            )
        ).get(ServerUserManagerViewModel::class.java)
    }

    override fun initView() {

        // Rows get the owner id, and a tap opens the member's settings page with that member and
        // this server's id.
        adapter.register(ServerUserVm::class.java, ServerUserViewBinder(serverOwnerId) {
            ServerUserManagerSettingRoute.navigate(it, serverId)
        })
        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvMember.layoutManager = linearLayoutManager
        rvMember?.adapter = adapter

        //侵入式更改 内部搜索UI
        val searchPlateId = svSearchMessage.findViewById(R.id.search_plate) as View
        searchPlateId.setBackground(null)
        svSearchMessage.isFocusable = false
        val imageView = svSearchMessage.findViewById(R.id.search_mag_icon) as ImageView
        imageView.setImageResource(R.drawable.memeber_search_icon)
    }

    override fun observerData() {
        super.observerData()
        mViewModel?.serverUsers?.observe(this, { users ->
            adapter.items = users
            adapter.notifyDataSetChanged()
        })
    }

    override fun registerEvent() {
        tvCancel.setOnClickListener { finish() }

        svSearchMessage.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (TextUtils.isEmpty(newText)) {
                    // 2 is the content state
                    if (mViewModel?.viewState?.value != 2) {
                        // After a search that ended empty, failed or is still loading, the content
                        // view must come back before the cached list shows.
                        showContent()
                    }
                    // Restores the list from the last empty-query load without a request, and
                    // serverUsers then holds the very same list object as userList.
                    mViewModel?.serverUsers?.value = mViewModel?.userList
                } else {
                    // Whitespace-only text trims to empty, which reloads the full list and
                    // refreshes the cache.
                    mViewModel?.searchUsers(newText.orEmpty().trim())
                }
                return false
            }
        })
    }

    override fun unregisterEvent() {
    }

    override fun getLayoutId(): Int {
        return R.layout.server_activity_user_manager
    }

    /**
     * Set in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var linearLayoutManager: LinearLayoutManager

    override fun observerEvent() {
        a.b(ServerUserVmEvent::class.java).a(this, { event ->
            lifecycleScope.launch(Dispatchers.Default) {
                // When serverUsers holds userList, replacing a row here also updates the cache
                // used when the search is cleared.
                val sUsers = mViewModel?.serverUsers?.value as? MutableList<ServerUserVm>
                if (sUsers != null) {
                    for ((index, su) in sUsers.withIndex()) {
                        if (su.id == event.serverUserVm.id) {
                            // Both the list write and the adapter call run on the main thread;
                            // only the scan runs on Dispatchers.Default.
                            withContext(Dispatchers.Main) {
                                sUsers[index] = event.serverUserVm
                                adapter.notifyItemChanged(index)
                            }
                            break
                        }
                    }
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        if(f_2.b(this)){
            f_2.a(svSearchMessage)
        }
    }
}
