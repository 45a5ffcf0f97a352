/*
 * Node holding raw HTML text, which is null when built without an argument.
 */
package markup.node;

public class Html extends Node {

    public String getText() {
        return text;
    }

    public String text;
    public Html() {
    }

    public Html(String text) {
        this.text = text;
    }
}
