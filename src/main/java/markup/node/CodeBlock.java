package markup.node;

/**
 * As a Block, it can only be attached under another Block.
 */
public class CodeBlock extends Block {

    /**
     * Accepts the info string for the code block; it is not stored.
     */
    public void setInfo(String info) {

    }

}
