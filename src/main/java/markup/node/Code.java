/*
 * Node carrying code text, which is null when built without an argument.
 */
package markup.node;

public class Code extends Node {


    public String text;
    public Code() {
    }

    public Code(String text) {
        this.text = text;
    }
    public String getText() {
        return text;
    }

}
