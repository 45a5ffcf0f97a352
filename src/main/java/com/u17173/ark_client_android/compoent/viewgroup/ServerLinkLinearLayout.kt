/*
 * Backs a linear layout with a fixed list of eight Server.Link entries, built on first access,
 * each pairing an empty first argument with a site name.
 */
package com.u17173.ark_client_android.compoent.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.u17173.ark_data.model.Server

/**
 * Link：官网，爱发电，微博，B站，公众号，即刻，知乎，豆瓣。
 */
class ServerLinkLinearLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * The order of entries here follows the order of names in the class comment.
     */
    private val links by lazy {
        listOf(Server.Link("", "官网"), Server.Link("", "爱发电"), Server.Link("", "微博"),
                Server.Link("", "B站"), Server.Link("", "公众号"), Server.Link("", "即刻"),
                Server.Link("", "知乎"), Server.Link("", "豆瓣"))
    }

    private val operationDialog by lazy { }
    private val addLinkDialog by lazy { }

}
