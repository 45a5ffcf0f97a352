/*
 * Character-level helpers for raw input lines: they find where a line ends, test whether a line
 * opens with a blank character, and replace NUL characters. MarkdownParser uses them to split
 * input and clean each line, and BlockQuoteParser uses them to check how a line begins.
 */
package app.markdown.parser;

public class LineUtils {
      /**
       * Scans from startIndex and returns the index of the first '\n' or '\r', or -1 if neither
       * occurs. For a "\r\n" pair it reports the '\r', so the caller must skip the '\n' itself.
       */
      public static int indexOfLineEnd(CharSequence s, int startIndex) {
            int length = s.length();
            for (int i = startIndex; i < length; i++) {
                  char c = s.charAt(i);
                  if (c == '\n' || c == '\r') {
                        return i;
                  }
            }
            return -1;
      }

      /**
       * Only tab, space, vertical tab and form feed count, so a line-break character does not;
       * ">\n" therefore fails the check on its remainder "\n". Empty input returns false.
       */
      public static boolean startsWithWhitespace(CharSequence s) {
            if (s.length() == 0) {
                  return false;
            }
            char first = s.charAt(0);
            switch (first) {
                  case 9:      // tab
                  case 32:     // space
                  case 0x0B:   // vertical tab
                  case 0x0C:   // form feed
                        return true;
                  default:
                        return false;
            }
      }

      /**
       * Replace NULs with the replacement character.
       */
      public static CharSequence replaceNulls(CharSequence s) {
            int length = s.length();
            StringBuilder sb = null;
            for (int i = 0; i < length; i++) {
                  char c = s.charAt(i);
                  if (c == '\0') {
                        if (sb == null) {
                              sb = new StringBuilder(length);
                              sb.append(s, 0, i);
                        }
                        sb.append('\uFFFD');
                  } else {
                        if (sb != null) {
                              sb.append(c);
                        }
                  }
            }

            return (sb != null) ? sb.toString() : s;
      }
}
