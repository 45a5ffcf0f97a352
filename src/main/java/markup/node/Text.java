/*
 * Node holding plain text, which is null when built without an argument.
 */
package markup.node;

public class Text extends Node {

    public String getText() {
        return text;
    }

    public String text;
    public Text() {
    }

    public Text(String text) {
        this.text = text;
    }
}
