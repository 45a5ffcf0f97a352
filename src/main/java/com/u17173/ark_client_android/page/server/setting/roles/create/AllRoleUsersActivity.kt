/*
 * Lets the user edit the members of a role. It starts from the users passed in the intent, adds
 * users picked on the mention-user screen, and the confirm button posts the list on the event bus
 * and closes. The adapter and this activity share one `users` instance, so removals in the adapter
 * and additions in onActivityResult both end up in what gets posted. The back icon closes the page
 * without posting anything.
 */
package com.u17173.ark_client_android.page.server.setting.roles.create

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.CommonItemTopDecoration
import com.u17173.ark_client_android.page.channel.mention.user.ChannelMentionUserActivity
import com.u17173.ark_data.model.ServerUser

import app.bus.EventBus
import app.chat.events.ServerUserListEvent
import app.util.ToastUtils

import kotlinx.android.synthetic.main.server_role_activity_all_users.*

/**
 * 角色成员列表页面
 */
@Route(path = "/page/server/setting/role/create/all")
class AllRoleUsersActivity : AppCompatActivity() {

    // The intent is read on first use, and a missing extra gives an empty list.
    private val users by lazy { intent?.getParcelableArrayListExtra<ServerUser>("role_users_params")
                ?: arrayListOf<ServerUser>() }
    // Falls back to an empty string when the extra is absent, and the value is passed to the
    // picker as it is.
    private val serverId by lazy { intent?.getStringExtra("server_id_params") ?: "" }
    private val adapter by lazy { AllRoleUserAdapter(this, users) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a non-null result with a non-empty userId goes on to be handled.
        data?.let {
            val userId = it.getStringExtra("userId")
            if (TextUtils.isEmpty(userId))
                return

            var isAdded = false
            // return@forEach ends only the current lambda call, not the loop, so the scan keeps
            // going, but isAdded stays true once a match is found.
            users.forEach {
                if (it.id == userId) {
                    isAdded = true
                    return@forEach
                }
            }

            // Users are matched by id. If the list holds ids a and b and the picker returns b, a
            // toast is shown and nothing is added.
            if (isAdded) {
                ToastUtils.showMessage("该用户已添加")
                return
            }
            
            // The new entry carries only the id, avatar and username taken from the result extras.
            val serverUser = ServerUser()
            serverUser.id = userId

            serverUser.avatar = it.getStringExtra("userAvatar")
            serverUser.username = it.getStringExtra("username")
            users.add(serverUser)
            // The new user is appended at the end, so with three users the insert is reported at
            // index 3.
            adapter.notifyItemInserted(users.size - 1)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.server_role_activity_all_users)
        rvRoleUsers.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvRoleUsers.adapter = adapter
        rvRoleUsers.addItemDecoration(CommonItemTopDecoration(0, 1))

        tvAdd.setOnClickListener {
            // Request code 0x111 is the one that brings the result back to onActivityResult.
            startActivityForResult(Intent(this, ChannelMentionUserActivity::class.java).apply {
                putExtra("server_id_params", serverId)
                putExtra("has_mention_everyone", false)
            }, 0x111)
        }

        tvSure.setOnClickListener {
            // The event carries the same list instance the adapter edits.
            EventBus.get(ServerUserListEvent::class.java).post(ServerUserListEvent(users))
            finish()
        }
        toolbarLeftIcon.setOnClickListener {
            finish()
        }
    }
}
