/*
 * Node holding one image text string, which is null when built without an argument.
 */
package markup.node;

public class Image extends Node {

    public String getText() {
        return text;
    }

    public String text;
    public Image() {
    }

    public Image(String text) {
        this.text = text;
    }
}
