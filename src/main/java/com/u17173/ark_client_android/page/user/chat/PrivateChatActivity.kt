/*
 * Hosts the private chat screen. It copies five string extras from the launching intent into
 * PrivateChatFragmentArgs, replacing each missing extra with an empty string. It then sets the
 * navigation graph on the container with those arguments attached.
 */
package com.u17173.ark_client_android.page.user.chat

import androidx.navigation.Navigation
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_client_android.R

@Route(path = "/page/user/chat")
class PrivateChatActivity : BaseActivity<BaseViewModel>() {
    override fun getViewModel(): BaseViewModel? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_private_chat
    }

    override fun initView() {
        // Arguments are positional in field order. Defaulting to empty strings matters because
        // fromBundle rejects missing or null keys. Note that the intent keys are snake_case while
        // the bundle keys are camelCase.
        val args = PrivateChatFragmentArgs(
            intent.getStringExtra("channel_id") ?: "",
            intent.getStringExtra("username") ?: "",
            intent.getStringExtra("user_id") ?: "",
            intent.getStringExtra("around_id") ?: "",
            intent.getStringExtra("avatar") ?: "",
        )
        Navigation.findNavController(this, R.id.privateChatContainerView)
            .setGraph(R.xml.user_fragment_nav_graph, args.toBundle())
    }

    /**
     * Since super is not called, back closes the whole activity instead of popping fragments
     * inside the graph.
     */
    override fun onBackPressed() {
        this.finish()
    }

    override fun registerEvent() {
    }

    override fun unregisterEvent() {
    }

    override fun observerData() {
    }

    override fun observerEvent() {
    }

}
