/*
 * Splits a string into lines and turns each line into at most one top-level block of a fresh
 * Document. parse cuts the input at '\n', '\r' or "\r\n" and hands each line to addLine. addLine
 * offers the line to the block factories in list order and appends the first block any of them
 * returns. The document and currentLine fields hold the state of the parse in progress.
 */
package app.markdown.parser;

import app.markdown.parser.block.BlockParserFactory;
import app.markdown.parser.block.BlockQuoteParser;
import app.markdown.parser.block.ParagraphParser;
import markup.node.Block;
import markup.node.Document;

import java.util.ArrayList;
import java.util.List;

public class MarkdownParser {
      /**
       * Order matters because the first factory to return a block wins. ParagraphParser accepts
       * any non-empty line, so BlockQuoteParser must come before it or it would never be reached.
       */
      public List<BlockParserFactory> blockParsers = new ArrayList<BlockParserFactory>(2);
      /**
       * Replaced by each parse call, so blocks from earlier inputs never carry over.
       */
      public Document document;
      public CharSequence currentLine;

      public MarkdownParser() {
            blockParsers.add(new BlockQuoteParser());
            blockParsers.add(new ParagraphParser());
      }

      public Block parse(String input) {
            int lineStart = 0;
            int lineBreak;
            document = new Document();

            // Every line found here is passed on with a single "\n" appended, whatever break ended
            // it.
            while ((lineBreak = LineUtils.indexOfLineEnd(input, lineStart)) != -1) {
                  this.addLine(input.substring(lineStart, lineBreak) + "\n");
                  lineStart = lineBreak + 1;

                  // Treats "\r\n" as one break. For "a\r\nb", the break is at index 1 and
                  // lineStart becomes 2; charAt(1) is '\r' and charAt(2) is '\n', so lineStart
                  // jumps to 3 and the next line is "b".
                  if (lineStart < input.length() && input.charAt(lineBreak) == '\r' && input.charAt(lineStart) == '\n') {
                        lineStart = lineBreak + 2;
                  }
            }
            // Adds the text after the last break, with no "\n" appended. For "abc", no break was
            // found, lineStart stays 0, and the whole input is added. For "a\n", lineStart reaches
            // 2, which equals the length, so no empty line is added. Empty input adds nothing and
            // yields an empty Document.
            if (input.length() > 0 && (lineStart == 0 || lineStart < input.length())) {
                  this.addLine(input.substring(lineStart));
            }

            return document;
      }

      public final void addLine(CharSequence line) {
            // NULs are replaced first, so no raw NUL reaches a block parser or InlineParser, where
            // a 0 character marks the end of the text.
            currentLine = LineUtils.replaceNulls(line);
            for (BlockParserFactory parser : blockParsers) {
                  Block block = parser.tryStart(currentLine);
                  if (block != null) {
                        // A line that no factory accepts adds nothing to the document.
                        document.appendChild(block);
                        break;
                  }
            }
      }
}
