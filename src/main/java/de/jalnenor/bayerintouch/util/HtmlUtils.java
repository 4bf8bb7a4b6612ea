package de.jalnenor.bayerintouch.util;

/**
 * An HTML text utils class that removes trailing whitespace from given strings
 */
public class HtmlUtils {

    public static CharSequence trimTrailingWhitespace(CharSequence source) {

        // Null gives an empty string, so callers never get null back.
        if(source == null)
            return "";

        int i = source.length();

        // loop back to the first non-whitespace character
        while(--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        // For an all-whitespace or empty source, i ends at -1 and this returns an empty sequence.
        return source.subSequence(0, i+1);
    }
}
