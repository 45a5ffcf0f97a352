package markup.node;

/**
 * Node in the AST. Can have a parent and siblings, and zero or more children.
 */
public abstract class Node {
    public Node parent = null;
    public Node firstChild = null;
    public Node lastChild = null;
    public Node prev = null;
    public Node next = null;

    /**
     * Add a node as child. The node becomes the last child of this node.
     */
    public void appendChild(Node child) {
        // Detaching first keeps the node from being linked into two sibling lists. If setParent
        // then throws, the child is left detached from its old parent.
        child.unlink();
        child.setParent(this);
        // The new child goes after the current last child. With no children, it becomes both first
        // and last.
        if (this.lastChild != null) {
            this.lastChild.next = child;
            child.prev = this.lastChild;
            this.lastChild = child;
        } else {
            this.firstChild = child;
            this.lastChild = child;
        }
    }

    /**
     * Return first child of this node, or null if this node has no children.
     */
    public Node getFirstChild() {
        return firstChild;
    }

    /**
     * Return last child of this node, or null if this node has no children.
     */
    public Node getLastChild() {
        return lastChild;
    }

    /**
     * Return the next sibling of this node or null if there is none.
     */
    public Node getNext() {
        return next;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * Remove this node from the tree.
     */
    public void unlink() {
        // The neighbours are relinked to each other. A first or last child also moves the parent's
        // firstChild or lastChild.
        if (this.prev != null) {
            this.prev.next = this.next;
        } else if (this.parent != null) {
            this.parent.firstChild = this.next;
        }
        if (this.next != null) {
            this.next.prev = this.prev;
        } else if (this.parent != null) {
            this.parent.lastChild = this.prev;
        }
        // On a node that is already detached, every branch is skipped, so the call only clears
        // these fields.
        this.parent = null;
        this.next = null;
        this.prev = null;
    }

    @Override
    public String toString() {
        // Each subclass adds detail through getDisplayText, for example "Link{destination=x}".
        return getClass().getSimpleName() + "{" + getDisplayText() + "}";
    }

    // Extra details shown by toString().
    public String getDisplayText() {
        return "";
    }
}
