/*
 * Common base for the block parsers, adding nothing to BlockParserFactory.
 */
package app.markdown.parser.block;

public abstract class AbstractBlockParser implements BlockParserFactory {
}
