/*
 * Recognises a single-line block quote and turns it into a BlockQuote holding one CodeBlock whose
 * inline children come from its own InlineParser. A line qualifies only if it has no leading blank
 * and starts with '>' followed by a blank. Any other line returns null, so MarkdownParser moves on
 * to the next factory.
 */
package app.markdown.parser.block;

import app.markdown.parser.LineUtils;
import app.markdown.parser.inline.InlineParser;
import markup.node.Block;
import app.ui.markdown.node.BlockQuote;
import markup.node.CodeBlock;

public class BlockQuoteParser extends AbstractBlockParser {
      /**
       * Overwritten for every accepted line, so it only ever refers to the most recently returned
       * block.
       */
      public BlockQuote blockQuote;
      public InlineParser inlineParser;

      public BlockQuoteParser() {
            this.inlineParser = new InlineParser();
      }

      @Override
      public Block tryStart(CharSequence line) {
            // Indented lines are never quotes, even when a '>' follows the indentation.
            if (LineUtils.startsWithWhitespace(line)) {
                  return null;
            }

            Block block = null;
            if (line.length() > 0 && line.charAt(0) == '>') {
                  // the marker must be followed by whitespace, which stays part of the quoted text
                  CharSequence rest = line.subSequence(1, line.length());
                  if (LineUtils.startsWithWhitespace(rest)) {
                        // Each quoted line gets its own BlockQuote, so consecutive quoted lines
                        // are never joined into one.
                        blockQuote = new BlockQuote();
                        CodeBlock paragraph = new CodeBlock();
                        // Copies the whole remainder, including its leading blank. For "> hi\n"
                        // this gives " hi\n", which becomes both the CodeBlock info and the inline
                        // source.
                        CharSequence initialSequence = rest.subSequence(0, rest.length());
                        paragraph.setInfo(initialSequence.toString());
                        inlineParser.emit(initialSequence.toString(), paragraph);
                        blockQuote.appendChild(paragraph);
                        block = blockQuote;
                  }
            }
            return block;
      }
}
