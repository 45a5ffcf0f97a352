/*
 * Root block node; it adds nothing, so it keeps Block's parent check.
 */
package markup.node;

public class Document extends Block {
}
