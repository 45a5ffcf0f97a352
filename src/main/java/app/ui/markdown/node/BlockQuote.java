package app.ui.markdown.node;

import markup.node.Block;

/**
 * A "> " quote line; its one child is the quoted paragraph.
 */
public class BlockQuote extends Block {
}
