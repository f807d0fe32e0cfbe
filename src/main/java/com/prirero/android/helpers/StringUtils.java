package com.prirero.android.helpers;

/**
 * The few string checks the app needs; null-safe throughout.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(CharSequence cs) {
        // Null counts as blank, so callers need no null check of their own.
        if (cs == null) {
            return true;
        }
        // Character.isWhitespace does not count the no-break space U+00A0, so a string of those is
        // not blank.
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * False when either is null.
     */
    public static boolean contains(CharSequence seq, CharSequence searchSeq) {
        // An empty search sequence matches any non-null sequence.
        return seq != null && searchSeq != null && seq.toString().contains(searchSeq);
    }

    /**
     * The string with every whitespace character removed; null stays null.
     */
    public static String deleteWhitespace(String str) {
        if (str == null) {
            return null;
        }
        // Sized to the input, which is the longest the result can be.
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
