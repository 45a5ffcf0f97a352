/*
 * Search screen where the user types an invite link, code or name and submits it to open the
 * results page. initView styles the SearchView's inner text field and gives it focus, and
 * registerEvent hooks up submission and the back icon. On submit, an empty query is rejected with
 * a toast. Otherwise the text is logged to analytics and passed to ServerFindResultRoute. The view
 * model is built with the server repository, but nothing in this screen reads from it.
 */
package com.u17173.ark_client_android.page.server.find

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import app.util.ToastUtils
import app.net.Analytics
import app.navigation.page.ServerFindResultRoute
import app.data.ServiceHub
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.u17173.ark_client_android.R

/**
 * 查找频道页
 */
@Route(path = "/page/server/find")
class FindServerActivity : BaseActivity<FindServerViewModel>() {
    /**
     * Inner EditText of the SearchView, looked up by the search_src_text id so its hint color,
     * text size and background can be set directly.
     */
    private lateinit var etInviteUrl: EditText

    override fun initView() {
        findViewById<TextView>(R.id.toolbarTitle).text = "查找"
        val svInviteUrl = findViewById<SearchView>(R.id.svInviteUrl)
        svInviteUrl.queryHint = "请输入邀请链接、邀请码、群名、暗号"

        etInviteUrl = svInviteUrl.findViewById(R.id.search_src_text)
        etInviteUrl.setHintTextColor(ResourcesUtil.getColor(R.color.base_text_3_color))
        etInviteUrl.textSize = 13f
        etInviteUrl.background = ResourcesUtil.getDrawable(R.color.picture_color_transparent)

        svInviteUrl.requestFocus()
    }

    override fun getLayoutId(): Int {
        return R.layout.server_activity_find
    }

    override fun getViewModel(): FindServerViewModel? {
        return FindServerViewModel(
            ServiceHub.instanceHolder.serverRepository
        )
    }

    override fun registerEvent() {
        findViewById<SearchView>(R.id.svInviteUrl).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false on empty input leaves the SearchView to handle the event itself;
            // returning true marks the submit as handled after navigation.
            override fun onQueryTextSubmit(query: String?): Boolean {
                val text = query ?: ""
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showMessage("邀请链接不能为空")
                    return false
                }

                Analytics.trackEventWithLabel(
                    "explore_search",
                    "输入口令或者搜索",
                    mapOf(Pair("text", query ?: ""))
                )

                ServerFindResultRoute.navigate(text)
                return true
            }

            // Typing triggers nothing; a search runs only on submit.
            override fun onQueryTextChange(newText: String?): Boolean = true
        })

        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }
    }

    override fun unregisterEvent() {
    }

    override fun observerData() {
    }

    override fun observerEvent() {
    }
}
