/*
 * Contract for block parsers: tryStart returns a block for a line, or null to decline it.
 */
package app.markdown.parser.block;

import markup.node.Block;

public interface BlockParserFactory {
      Block tryStart(CharSequence line);
}
