package markup.node;

/**
 * Block-level node in the AST. Its parent must also be a block.
 */
public class Block extends Node {
    @Override
    public void setParent(Node parent) {
        // instanceof is false for null, so a null parent is rejected as well.
        if (!(parent instanceof Block)) {
            throw new IllegalArgumentException("Parent of block must also be block (can not be inline)");
        }

        super.setParent(parent);
    }
}
