/*
 * The server JSON is parsed with a snake_case Gson and mapped by MessageMapper.toMessageVm, then
 * the tests check the TextVm fields, the parsed tree and, in the last test, its rendering through
 * DocumentRenderer and SpanRenderer. Every test calls map() afresh, so no view model is shared
 * between tests.
 */
package app.channel.mapper

import android.graphics.Color
import android.text.style.StyleSpan
import app.markdown.style.LinkStyle
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.vm.TextVm
import markdown.render.DocumentRenderer
import markdown.render.SpanRenderer
import markdown.span.PressableSpan
import markup.node.Html
import markup.node.Node
import markup.node.Span
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A message as the server sends it on "new_message" goes through the app's mapper to the view model the chat list
 * shows, and its parsed markdown renders to spans.
 */
@RunWith(RobolectricTestRunner::class)
class MessageMapperTest {

    // The app's Gson (app.config.GsonSetup): snake_case field names.
    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    /**
     * The content has a bold run and a user mention whose id matches both the author and the only
     * entry of mentions, which is the member whose alias the mapper puts on the mention.
     */
    private val json = """
        {"id": "101", "content": "**hi** <@!12>", "type": 0, "is_pinned": 0, "mention_everyone": 0,
         "user": {"id": "12", "username": "alice", "alias": "Alice", "avatar": "a.png"},
         "channel": {"id": "7", "title": "general"},
         "mentions": [{"id": "12", "username": "alice", "alias": "Alice"}],
         "created_at": "2021-06-01T08:00:00Z", "updated_at": "2021-06-01T08:00:00Z"}
    """

    private fun map(): TextVm = MessageMapper.toMessageVm(gson.fromJson(json, Message::class.java)) as TextVm

    /**
     * Walks the tree depth first in document order, recursing into every child, so mentions nested
     * inside bold runs or quotes are collected too.
     */
    private fun spans(node: Node): List<Span> =
        generateSequence(node.firstChild) { it.next }.flatMap { (if (it is Span) listOf(it) else emptyList()) + spans(it) }.toList()

    @Test
    fun serverMessageMapsToTextVmWithMentionsAndParsedMarkdown() {
        val vm = map()

        assertEquals("101", vm.id)
        assertEquals("7", vm.channelId)
        assertEquals("Alice", vm.user?.avatarVm?.alias)
        // The Z suffix makes created_at UTC; the mapper stores it as epoch milliseconds.
        assertEquals(1622534400000L, vm.time?.createTime)
        assertEquals(listOf("12"), vm.mentions?.map { it.id })
        val paragraph = vm.renderNode!!.firstChild
        // The bold run comes first in the first paragraph, ahead of the mention.
        assertTrue(paragraph.firstChild is Html)
        assertEquals(listOf("12"), spans(vm.renderNode!!).map { it.name })
    }

    @Test
    fun mentionInAnOrdinaryLineGetsTheMembersName() {
        // resolveMentions must label the mentions of plain paragraphs, not only those of quotes
        val mention = spans(map().renderNode!!).single()

        // fontFamily carries the label resolved from the mentioned member, while name keeps the
        // id, as the first test checks.
        assertEquals("Alice", mention.fontFamily)
    }

    @Test
    fun parsedMessageRendersBoldAndATappableMention() {
        val style = LinkStyle(Color.BLUE, Color.BLUE, Color.TRANSPARENT, Color.LTGRAY)
        val renderer = DocumentRenderer.Builder().apply {
            setSpanRenderer(SpanRenderer.Builder().apply { setMentionStyle(style) }.build())
        }.build()

        val text = renderer.render(map().renderNode)!!

        // The bold markers are dropped, and the mention renders as '@' followed by its label,
        // after a plain space.
        assertEquals("hi @Alice", text.toString())
        assertEquals(0 to 2, text.getSpans(0, text.length, StyleSpan::class.java).single().let { text.getSpanStart(it) to text.getSpanEnd(it) })
        // Only the mention gets a PressableSpan because only a mention style was set; link and
        // spoiler styles stay null. Its range covers the '@' and the five-letter label, while the
        // bold StyleSpan covers the first two characters.
        assertEquals(3 to 9, text.getSpans(0, text.length, PressableSpan::class.java).single().let { text.getSpanStart(it) to text.getSpanEnd(it) })
    }
}
