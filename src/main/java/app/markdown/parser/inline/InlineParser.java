/*
 * Turns one line of text into a flat sequence of inline child nodes under a given node. emit
 * resets the cursor state, records every URL's start offset in links, then calls parseNode until
 * the text runs out, and finally merges neighbouring Literal nodes. parseNode picks a parser from
 * the character at position. Each parser matches an anchored regex at the cursor through match,
 * which moves position only on success. When no parser matches, parseNode emits a one-character
 * Literal, and the final merge joins these back into plain runs.
 */
package app.markdown.parser.inline;

import android.util.SparseArray;

import markup.node.Code;
import markup.node.Heading;
import markup.node.Html;
import markup.node.Image;
import markup.node.Link;
import markup.node.Literal;
import markup.node.Node;
import markup.node.Span;
import app.ui.markdown.node.Strikethrough;

import java.util.BitSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class InlineParser implements InlineListener {
      // Constants for regular epxressions to facilitate text manipulation using markdown.
      public static final Pattern SPECIAL_MENTION_PATTERN = Pattern.compile("^<%![0-9]+>");
      /**
       * createMention strips the first three characters and the closing '>', so for "<@!123>" the
       * span text is "123".
       */
      public static final Pattern USER_MENTION_PATTERN = Pattern.compile("^<@![0-9]+>");
      public static final Pattern CHANNEL_MENTION_PATTERN = Pattern.compile("^<#![0-9]+>");
      public static final Pattern EVERYONE_MENTION_PATTERN = Pattern.compile("^<@!everyone>");
      public static final Pattern BOLD_PATTERN = Pattern.compile("^(\\*)\\1\\S(.*?)\\1\\1");
      public static final Pattern URL_PATTERN = Pattern.compile("(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
      /**
       * Requires "~~", a non-blank character, then the shortest text up to the next "~~". "~~a b~~
       * c" matches "~~a b~~", while "~~ a~~" fails on the blank.
       */
      public static final Pattern STRIKETHROUGH_PATTERN = Pattern.compile("^(~)\\1\\S(.*?)\\1\\1");
      /**
       * Unlike the other paired patterns, it allows empty contents, so "__" matches and produces a
       * node with an empty literal.
       */
      public static final Pattern EMPHASIS_PATTERN = Pattern.compile("^(_)(.*?)\\1");
      public static final Pattern SPOILER_PATTERN = Pattern.compile("^(\\|)\\1\\S(.*?)\\1\\1");
      public static final Pattern CODE_PATTERN = Pattern.compile("^(`)\\S(.*?)\\1");

      private static final Pattern BLOCKQUOTE_PATTERN = Pattern.compile("^(>\\S\\s*\\n)");

      // Fields used for block parsing.
      public final BitSet specialCharacters = this.createSpecialCharacters();
      /**
       * The cursor state below (source, position, links) is rebuilt by reset on every emit call,
       * so one instance can be reused across lines but not used for two texts at once.
       */
      public String source;
      public int position;
      /**
       * Maps the character offset where a URL starts to its prebuilt Link; offsets with no URL
       * read as null.
       */
      public SparseArray<Link> links;

      public InlineParser() {
            this.links = new SparseArray<Link>();
      }

      @Override
      public void emit(String source, Node node) {
            // reset must run before findAutolinks, or links from the previous line would stay in
            // the map.
            this.reset(source);
            this.findAutolinks();

            Node inline;
            while ((inline = this.parseNode()) != null) {
                  node.appendChild(inline);
            }
            // Merges runs of Literal children, including the one-character fallbacks, into single
            // literals.
            this.processEmphasis(node);
      }

      public void reset(String source) {
            this.source = source;
            this.position = 0;
            this.links.clear();
      }

      public final void findAutolinks() {
            Matcher m = URL_PATTERN.matcher(source);
            while (m.find()) {
                  String destination = m.group();
                  // A destination longer than 36 characters is labelled with its first 35
                  // characters plus "...". A 40-character URL gets a 38-character label, while a
                  // 36-character one is used unchanged.
                  String label = (destination.length() > 36) ? destination.substring(0, 35) + "..." : destination;
                  Link link = new Link(destination, label);
                  // The child literal holds the full destination, not the shortened label.
                  link.appendChild(new Literal(destination));
                  links.put(m.start(), link);
            }
      }

      public final Node parseNode() {
            int startPosition = this.position;
            char c = this.currentChar();

            Node inline = null;
            // A 0 character comes from currentChar once position reaches the end of the source,
            // and it ends the loop in emit.
            if (c == 0) {
                  return null;
            } else if (this.links.get(this.position) != null) {
                  Link link = this.links.get(this.position);
                  this.position += link.getDestination().length();
                  return link;
            }

            switch (c) {
                  case 60: // <
                        // A '<' at the very end reads 0 here and matches no mention prefix.
                        char nextChar = this.charAt(startPosition + 1);
                        if (nextChar == '@') {
                              inline = this.parseUserMention();
                        } else if (nextChar == '#') {
                              inline = this.parseChannelMention();
                        } else if (nextChar == '%') {
                              inline = this.parseSpecialMention();
                        }
                        break;
                  case 42: // *
                        inline = this.parseBold();
                        break;
                  case 124: // |
                        inline = this.parseSpoiler();
                        break;
                  case 126: // ~
                        inline = this.parseStrikethrough();
                        break;
                  case 96: // `
                        inline = this.parseInlineCode();
                        break;
                  case 95: // _
                        inline = this.parseEmphasis();
                        break;
                  default:
                        // Includes '>': it is a special character with no case of its own, so
                        // parseText returns null there and the fallback below emits ">" alone.
                        inline = this.parseText();
                        break;
            }

            if (inline != null) {
                  return inline;
            }

            // The character is probably not one of the special cases we detect; just advance the position, we can merge the astring later.
            this.position++;
            return createText(String.valueOf(c));
      }

      public final Node parseText() {
            int start = this.position;
            int end = this.source.length();
            // A run stops at any special character and at any link start, so a URL in the middle
            // of text splits the run and parseNode can emit the Link next.
            while (this.position < end && !this.specialCharacters.get(this.source.charAt(this.position)) && this.links.get(this.position) == null) {
                  this.position++;
            }
            if (start != this.position) {
                  return this.substringText(this.source, start, this.position);
            }
            return null;
      }

      public final Node parseStrikethrough() {
            String delimiters = this.match(STRIKETHROUGH_PATTERN);
            if (delimiters != null) {
                  // Drops the two delimiter characters at each end: "~~ab~~" gives "ab".
                  String contents = delimiters.substring(2, delimiters.length() - 2);
                  Strikethrough strike = new Strikethrough(contents);
                  strike.appendChild(new Literal(contents));
                  return strike;
            }
            return null;
      }

      public final Node parseBold() {
            String delimiters = this.match(BOLD_PATTERN);
            if (delimiters != null) {
                  // "**hi** x" matches "**hi**", giving an Html node whose text and literal child
                  // are "hi".
                  String contents = delimiters.substring(2, delimiters.length() - 2);
                  Html bold = new Html(contents);
                  bold.appendChild(new Literal(contents));
                  return bold;
            }
            return null;
      }

      public final Node parseUserMention() {
            String mention = this.match(USER_MENTION_PATTERN);
            Span userMention = null;
            if (mention != null) {
                  userMention = createMention(mention);
                  // setSize receives 0 for numeric user mentions and 1 for "<@!everyone>", and the
                  // channel and special mention parsers use 2 and 3. The everyone pattern is tried
                  // only when the numeric one fails.
                  userMention.setSize(0);
            }
            if (userMention == null) {
                  String everyoneMention = this.match(EVERYONE_MENTION_PATTERN);
                  if (everyoneMention != null) {
                        userMention = createMention(everyoneMention);
                        userMention.setSize(1);
                  }
            }

            return userMention;
      }

      @NotNull
      public final Span createMention(String mention) {
            // All four mention patterns start with a three-character prefix and end with '>',
            // which is what these fixed offsets assume.
            String contents = mention.substring(3, mention.length() - 1);
            Span userMention = new Span(contents);
            userMention.appendChild(new Literal(contents));
            return userMention;
      }

      public final Node parseSpecialMention() {
            String mention = this.match(SPECIAL_MENTION_PATTERN);
            Span userMention = null;
            if (mention != null) {
                  userMention = createMention(mention);
                  userMention.setSize(3);
            }
            return userMention;
      }

      public final Node parseChannelMention() {
            String mention = this.match(CHANNEL_MENTION_PATTERN);
            Span channelMention = null;
            if (mention != null) {
                  channelMention = createMention(mention);
                  channelMention.setSize(2);
            }
            return channelMention;
      }

      public final Node parseEmphasis() {
            String delimiters = this.match(EMPHASIS_PATTERN);
            if (delimiters != null) {
                  // Emphasis has single delimiters, so one character is removed at each end: "_x_"
                  // gives "x".
                  String contents = delimiters.substring(1, delimiters.length() - 1);
                  Image emphasis = new Image(contents);
                  emphasis.appendChild(new Literal(contents));
                  return emphasis;
            }
            return null;
      }

      public final Node parseSpoiler() {
            String delimiters = this.match(SPOILER_PATTERN);
            if (delimiters != null) {
                  // "||s||" gives a Heading holding "s".
                  String contents = delimiters.substring(2, delimiters.length() - 2);
                  Heading heading = new Heading(contents);
                  heading.appendChild(new Literal(contents));
                  return heading;
            }
            return null;
      }

      public final Node parseInlineCode() {
            String delimiters = this.match(CODE_PATTERN);
            if (delimiters != null) {
                  // "`a b`" gives a Code node holding "a b". The opening backtick must be followed
                  // by a non-blank character.
                  String contents = delimiters.substring(1, delimiters.length() - 1);
                  Code code = new Code(contents);
                  code.appendChild(new Literal(contents));
                  return code;
            }
            return null;
      }


      public final String match(Pattern re) {
            // At or past the end of the source nothing can match, so null is returned without
            // building a matcher.
            if (this.position >= this.source.length()) {
                  return null;
            }
            try {
                  Matcher matcher = re.matcher(this.source);
                  // The patterns start with '^', which the region's default anchoring bounds tie
                  // to position, so a match must begin exactly at the cursor.
                  matcher.region(this.position, this.source.length());
                  if (matcher.find()) {
                        // The cursor moves only on success; callers rely on an unchanged position
                        // after null to fall back to a single character.
                        this.position = matcher.end();
                        return matcher.group();
                  } else {
                        return null;
                  }
            } catch (StackOverflowError e) {
                  // A regex that recurses too deeply on a long line counts as no match, so the
                  // character at the cursor becomes a plain literal.
                  return null;
            }
      }

      public final Literal substringText(String content, int beginIndex, int endIndex) {
            // An end beyond the text is clamped to the text's end instead of throwing.
            if(endIndex > content.length()) return new Literal(content.substring(beginIndex));
            return new Literal(content.substring(beginIndex, endIndex));
      }

      public final Literal createText(String content) {
            return new Literal(content);
      }

      public final char currentChar() {
            return this.position < this.source.length() ? this.source.charAt(this.position) : 0; // Null on failure.
      }

      public final char charAt(int index) {
            return index < this.source.length() ? this.source.charAt(index) : 0; // Null on failure
      }


      /**
       * Characters that end a run of plain text.
       */
      public static BitSet createSpecialCharacters() {
            // Only these characters interrupt parseText. A character added here without a matching
            // case in parseNode becomes a one-character literal that the final merge rejoins.
            BitSet bitSet = new BitSet();

            bitSet.set((int) '<');
            bitSet.set((int) '_');
            bitSet.set((int) '*');
            bitSet.set((int) '>');
            bitSet.set((int) '|');
            bitSet.set((int) '`');
            bitSet.set((int) '~');

            return bitSet;
      }

      /**
       * Merges adjacent literal nodes among the children of the given node.
       */
      public final void processEmphasis(Node node) {
            // With one child, or none (both ends null), there is no pair to merge.
            if (node.getFirstChild() == node.getLastChild()) {
                  return;
            }
            this.mergeTextRange(node.getFirstChild(), node.getLastChild());
      }

      /**
       * Concatenates the literals from firstText through lastText into firstText and unlinks the
       * rest. The caller must guarantee every node in between is a Literal, or the cast fails.
       * textLength only sizes the builder.
       */
      public final void mergeText(Literal firstText, Literal lastText, int textLength) {
            if (!(firstText == null || lastText == null)) {
                  if (firstText != lastText) {
                        StringBuilder sb = new StringBuilder(textLength);
                        sb.append(firstText.getLiteral());
                        // stop is read before any unlinking, and each next node is read before its
                        // node is unlinked, so the walk stays on the original chain.
                        for (Node node = firstText.getNext(), stop = lastText.getNext(); node != stop; ) {
                              sb.append(((Literal) node).getLiteral());
                              Node unlink = node.getNext();
                              node.unlink();
                              node = unlink;
                        }
                        firstText.setLiteral(sb.toString());
                  }
            }
      }

      /**
       * Walks siblings from node through stop and collects runs of consecutive Literals, merging
       * each run when a non-Literal ends it and once more after the loop. For example, "a", ">",
       * "b", Code, "c" become "a>b", Code, "c"; the lone "c" stays as it is because first equals
       * last.
       */
      public final void mergeTextRange(Node node, Node stop) {
            int textLength;
            Literal first = null, last = null;

            for (textLength = 0; node != null; node = node.getNext()) {
                  if (node instanceof Literal) {
                        last = (Literal) node;
                        if (first == null) {
                              first = last;
                        }
                        textLength += last.getLiteral().length();
                  } else {
                        this.mergeText(first, last, textLength);
                        // Resetting here starts a new run, so literals on either side of another
                        // node are never joined.
                        first = null;
                        last = null;
                        textLength = 0;
                  }
                  if (node == stop) {
                        break;
                  }
            }
            this.mergeText(first, last, textLength);
      }
}
