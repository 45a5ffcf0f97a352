/*
 * Turns a tapped tag span into an event carrying its name, with the event type chosen by the
 * span's size.
 */
package app.lanterix

import android.view.View
import app.chat.events.ChannelKeyHolder
import app.chat.events.UserIdEvent
import markup.node.Span
import markdown.span.OnTagClickListener

/**
 * 消息内标记点击事件监听
 */
object MentionClickListener : OnTagClickListener {

    override fun onTagClick(mention: Span, view: View?) {
        // Size 2 posts a ChannelKeyHolder and size 0 posts a UserIdEvent, each through post on the
        // object that f.m.a.a.b returns for that class; any other size is ignored.
        if (mention.size == 2) {
            f.m.a.a.b(ChannelKeyHolder::class.java).post(ChannelKeyHolder(mention.name))
        } else if (mention.size == 0) {
            f.m.a.a.b(UserIdEvent::class.java).post(UserIdEvent(mention.name))
        }
    }
}
