/*
 * Reverses CsvEscaper for one field: a value wrapped in double quotes whose inner text holds a
 * comma, quote, CR or LF loses its outer quotes and has each doubled quote collapsed to one. Any
 * other value, including a quoted one with none of those characters inside, is written unchanged
 * with its quotes.
 */
package io.csv;

import text.TextTranslator;

import app.util.DateUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Array;

public final class CsvUnescaper extends TextTranslator {

    public static final char[] SPECIAL_CHARS = {',', '\"', '\r', '\n'};

    public static final String QUOTE = String.valueOf('\"');

    @Override
    public final int translate(CharSequence charSequence, int i, StringWriter stringWriter) throws IOException {
        boolean containsSpecial = false;
        if (i != 0) {
            throw new IllegalStateException("CsvUnescaper should never reach the [1] index");
        } else if (charSequence.length() < 2 || charSequence.charAt(0) != '\"' || charSequence.charAt(charSequence.length() - 1) != '\"') {
            stringWriter.write(charSequence.toString());
            return Character.codePointCount(charSequence, 0, charSequence.length());
        } else {
            // Example: "a""b" gives the inner text a""b, which holds a quote, so a"b is written.
            String inner = charSequence.subSequence(1, charSequence.length() - 1).toString();
            char[] chars = SPECIAL_CHARS;
            // Only unescape when the quoted text holds a character that needed quoting
            search:
            if (!DateUtils.isEmpty(inner) && (chars == null ? 0 : Array.getLength(chars)) != 0) {
                int length = inner.length();
                int charCount = chars.length;
                int lastIndex = length - 1;
                int lastCharIndex = charCount - 1;
                for (int pos = 0; pos < length; pos++) {
                    char charAt = inner.charAt(pos);
                    for (int k = 0; k < charCount; k++) {
                        if (chars[k] == charAt && (!Character.isHighSurrogate(charAt) || k == lastCharIndex || (pos < lastIndex && chars[k + 1] == inner.charAt(pos + 1)))) {
                            containsSpecial = true;
                            break search;
                        }
                    }
                }
            }
            // Example: "abc" has no special character inside, so "abc" is written back with its
            // quotes.
            if (containsSpecial) {
                stringWriter.write(DateUtils.replace(inner, QUOTE + QUOTE, QUOTE));
            } else {
                stringWriter.write(charSequence.toString());
            }
            // The count includes the outer quotes, as the whole input was consumed.
            return Character.codePointCount(charSequence, 0, charSequence.length());
        }
    }
}
