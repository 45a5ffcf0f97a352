/*
 * Styled node carrying a name, font family, integer size and background colour string, each of
 * which can be set after construction. The background starts as a fixed eight-digit hex string,
 * and size stays 0 until setSize is called.
 */
package markup.node;

public class Span extends Node {
    public String background = "#00000000";

    public String getBackground() {
        return background;
    }

    public String getName() {
        return name;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getSize() {
        return size;
    }

    public String name;

    public String fontFamily;
    public int size;
    public Span(String name) {
        this.name = name;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Span() {
    }
}
