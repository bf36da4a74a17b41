/*
 * Supplies InputFilters for text fields: one cancels an edit whose inserted text fails any given
 * regular expression, and the other trims whitespace and line breaks from inserted text.
 */
package com.velnenor.extmonitorapp.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * A utility class for TextInput
 */
public class TextInputUtil {
    /**
     * AvailableCharFilter
     */
    public static class AvailableCharFilter implements InputFilter {
        private final String[] mRegularExpression;

        /**
         * Instance creation of AvailableCharFilter
         *
         * @param regularExpression
         *            legal character expression
         */
        public AvailableCharFilter(String... regularExpression) {
            mRegularExpression = regularExpression;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Returning an empty string cancels the whole insertion, so pasted text with one
            // disallowed character inserts nothing.
            if (!matches(source.toString(), mRegularExpression)) {
                return "";
            }
            return source;
        }
    }

    /**
     * LineFeedFilter
     */
    public static class LineFeedFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // trim drops leading and trailing characters up to U+0020, so "ab\n" becomes "ab" and
            // typing a lone space inserts nothing.
            return source.toString().trim();
        }
    }

    /**
     * Contrast whether the entered character string is legal
     */
    private static boolean matches(String value, String[] regexs) {
        // Each regex must match the whole value, as String.matches requires; checking stops at the
        // first failure, and an empty array accepts anything.
        boolean isMatched = true;
        for (String regex : regexs) {
            isMatched = value.matches(regex);
            if (!isMatched) {
                break;
            }
        }
        return isMatched;
    }
}
