/*
 * Callback that parses source text into children of a node.
 */
package app.markdown.parser.inline;

import markup.node.Node;

public interface InlineListener {
      public void emit(String source, Node node);
}
