/*
 * Fills the flexbox with at most six rounded "# title" chips, taken in order across every channel
 * group. When the caller's channel count is above six, it then appends a text button that opens a
 * lazily created dialog showing the full groups and count. setChannels is the entry point. It only
 * adds children and never clears them, so calling it again appends to the chips already shown.
 */
package com.u17173.ark_client_android.compoent.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.dialog.ChannelDialog
import com.u17173.ark_data.vm.ChannelGroupVm

/**
 * 公会频道（Flexbox 布局）。
 *
 * 最多显示六个，带[# ] ，如果频道数超过6个，则尾部增加一个【全部】按钮，点击打开[ChannelDialog]。
 */
class ServerChannelFlexboxViewGroup(context: Context, attrs: AttributeSet) : FlexboxLayout(context, attrs) {

    /**
     * Created on the first tap of the all button and then reused; each tap passes the captured
     * groups and count to setData before show.
     */
    private val channelDialog by lazy { ChannelDialog(context) }

    fun addAllButton(channelGroups: List<ChannelGroupVm>, channelCount: Int) {
        val textView = TextView(context)
        textView.text = "全部"
        textView.setTextColor(ResourcesUtil.getColor(R.color.base_text_2_color))
        textView.textSize = 13f
        textView.gravity = Gravity.CENTER
        textView.setOnClickListener {
            channelDialog.setData(channelGroups, channelCount)
            channelDialog.show()
        }

        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(ScreenUtil.dp2px(6f), ScreenUtil.dp2px(6f), 0, 0)

        addView(textView, layoutParams)

    }

    fun addChannelTags(channelGroups: List<ChannelGroupVm>) {
        // count runs across all groups, and the labeled break exits both loops at the sixth chip;
        // for example, groups with 4 and 5 channels give 4 chips from the first group and 2 from
        // the second.
        var count = 0
        out@ for (channelGroup in channelGroups) {
            val channels = channelGroup.items
            for (channel in channels) {
                val textView = TextView(context)
                textView.setTextColor(ResourcesUtil.getColor(R.color.base_text_1_color))
                textView.textSize = 13f
                textView.setPadding(ScreenUtil.dp2px(6f), 0, ScreenUtil.dp2px(6f), 0)
                textView.gravity = Gravity.CENTER
                textView.background = ResourcesUtil.getDrawable(R.drawable.base_gray_4_radius_bg)
                textView.text = "# ${channel.title}"

                val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtil.dp2px(24f))
                layoutParams.setMargins(ScreenUtil.dp2px(6f), ScreenUtil.dp2px(6f), 0, 0)

                addView(textView, layoutParams)

                count++
                if (count == 6) {
                    break@out
                }
            }
        }
    }

    fun setChannels(channelGroups: List<ChannelGroupVm>,
                    channelCount: Int) {
        addChannelTags(channelGroups)
        // channelCount comes from the caller and is not checked against the groups: 7 adds the
        // button, while 6 does not, even if the groups hold more channels.
        if (channelCount > 6) {
            addAllButton(channelGroups, channelCount)
        }
    }
}
