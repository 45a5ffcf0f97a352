/*
 * MarkdownParser.parse is checked by flattening each resulting tree into a string with describe()
 * and comparing it whole, so any change in node kind, order, nesting or text fails a single
 * assertion. The cases are every inline syntax plus a quote line, the empty message, and unclosed
 * markers beside a long URL.
 */
package app.markdown.parser

import app.ui.markdown.node.BlockQuote
import app.ui.markdown.node.Strikethrough
import markup.node.Code
import markup.node.CodeBlock
import markup.node.Document
import markup.node.Heading
import markup.node.Html
import markup.node.Image
import markup.node.Link
import markup.node.Literal
import markup.node.Node
import markup.node.Span
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarkdownParserTest {

    private fun describe(node: Node): String {
        // Node classes stand for this parser's syntax as named here, Html bold, Image italic,
        // Heading spoiler, CodeBlock paragraph, the same mapping SpanRenderer uses to choose its
        // spans.
        val own = when (node) {
            is Literal -> "'${node.literal}'"
            is Html -> "bold"
            is Image -> "italic"
            is Strikethrough -> "strike"
            is Heading -> "spoiler"
            is Code -> "code"
            is Span -> "mention(${node.name},${node.size})"
            is Link -> "link(${node.destination})"
            is BlockQuote -> "quote"
            is CodeBlock -> "paragraph"
            is Document -> "document"
            else -> node.javaClass.simpleName
        }
        val children = generateSequence(node.firstChild) { it.next }.map(::describe).toList()
        // A leaf prints as its label alone; a parent appends its children in brackets, e.g.
        // bold['bold'].
        return if (children.isEmpty()) own else own + children.joinToString(",", "[", "]")
    }

    @Test
    fun parsesEveryInlineSyntaxAndQuoteLine() {
        // The CRLF ends the first paragraph: the expected tree keeps a lone newline as its last
        // literal, and the quote's paragraph starts with the space after '>'.
        val message = "**bold** _italic_ ~~strike~~ ||spoiler|| `code` <@!12> <@!everyone> <#!3> " +
            "https://example.com/a\r\n> quoted"

        val document = MarkdownParser().parse(message)

        // A mention's size gives its kind: 0 for a user, 1 for everyone, 2 for a channel, the
        // value for which SpanRenderer prefixes '#'.
        assertEquals(
            "document[paragraph[bold['bold'],' ',italic['italic'],' ',strike['strike'],' '," +
                "spoiler['spoiler'],' ',code['code'],' ',mention(12,0)['12'],' '," +
                "mention(everyone,1)['everyone'],' ',mention(3,2)['3'],' '," +
                "link(https://example.com/a)['https://example.com/a'],'\n'],quote[paragraph[' quoted']]]",
            describe(document)
        )
    }

    @Test
    fun emptyMessageGivesEmptyDocument() {
        val document = MarkdownParser().parse("")

        assertTrue(document is Document)
        // Even an empty message yields a Document, just one without children.
        assertNull(document.firstChild)
    }

    @Test
    fun unclosedMarkersStayPlainTextAndLongUrlLabelsAreCut() {
        val url = "https://example.com/" + "a".repeat(40)
        // Unclosed ** and ~~ and the malformed <@!y> all fold into one literal ahead of the link.
        val document = MarkdownParser().parse("**open ~~x <@!y> $url")

        val paragraph = document.firstChild
        assertEquals("paragraph['**open ~~x <@!y> ',link($url)['$url']]", describe(paragraph))
        // The child literal keeps the whole URL, but title keeps its first 35 characters plus
        // '...': the 60-character URL (20 plus 40) becomes a 38-character label.
        assertEquals(url.substring(0, 35) + "...", (paragraph.lastChild as Link).title)
    }
}
