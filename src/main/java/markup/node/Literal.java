/*
 * Node holding a literal string that can also be set after construction; the getDisplayText
 * override makes toString print Literal{literal=value}.
 */
package markup.node;

public class Literal extends Node {

    public String getLiteral() {
        return literal;
    }

    public String literal;
    public Literal() {
    }
    @Override
    public String getDisplayText() {
        return "literal=" + literal;
    }

    public void setLiteral(String literal) {
        this.literal = literal;
    }

    public Literal(String literal) {
        this.literal = literal;
    }
}
