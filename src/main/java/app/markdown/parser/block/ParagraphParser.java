/*
 * Fallback block parser: it wraps any non-empty line in a new CodeBlock, stores the line as the
 * block's info, and fills the block's children with inline nodes from InlineParser.
 */
package app.markdown.parser.block;

import app.markdown.parser.inline.InlineListener;
import app.markdown.parser.inline.InlineParser;
import markup.node.Block;
import markup.node.CodeBlock;

public class ParagraphParser extends AbstractBlockParser {
      public CodeBlock paragraph;
      public InlineListener inlineParser;

      public ParagraphParser() {
            this.inlineParser = new InlineParser();
      }

      @Override
      public Block tryStart(CharSequence line) {
            Block block = null;

            // Only an empty line is declined, so whatever reaches this parser through
            // MarkdownParser with any text at all becomes a block.
            if (line.length() > 0) {
                  paragraph = new CodeBlock();
                  paragraph.setInfo(line.toString());
                  inlineParser.emit(line.toString(), paragraph);
                  block = paragraph;
            }

            return block;
      }
}
