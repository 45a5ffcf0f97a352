/*
 * Block node with no data of its own, so it only keeps Block's parent check.
 */
package markup.node;

public class ThematicBreak extends Block {


}
