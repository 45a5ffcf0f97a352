/*
 * Node holding heading text, which is null when built without an argument.
 */
package markup.node;

public class Heading extends Node {

    public String getText() {
        return text;
    }

    public String text;
    public Heading() {
    }

    public Heading(String text) {
        this.text = text;
    }
}
