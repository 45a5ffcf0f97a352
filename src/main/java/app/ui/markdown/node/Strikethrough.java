package app.ui.markdown.node;

import markup.node.Node;

/**
 * "~~text~~": holds the text between the markers, which is also its Literal child.
 */
public class Strikethrough extends Node {

    public String getText() {
        return text;
    }

    public String text;
    public Strikethrough() {
    }

    public Strikethrough(String text) {
        this.text = text;
    }
}
