/*
 * Writes one CSV field: text containing a comma, double quote, CR or LF is wrapped in double
 * quotes with each inner quote doubled, and other text is copied unchanged. All input is consumed
 * at index 0.
 */
package io.csv;

import text.TextTranslator;

import app.util.DateUtils;

import java.io.IOException;
import java.io.StringWriter;

public final class CsvEscaper extends TextTranslator {

    public static final String QUOTE = String.valueOf('\"');

    public static final char[] SPECIAL_CHARS = {',', QUOTE.charAt(0), '\r', '\n'};

    @Override
    public final int translate(CharSequence charSequence, int i, StringWriter stringWriter) throws IOException {
        if (i == 0) {
            char[] chars = SPECIAL_CHARS;
            String value = charSequence.toString();
            boolean plain = true;
            // Look for any character that forces quoting
            search:
            if (value != null && chars != null) {
                int length = value.length();
                int lastIndex = length - 1;
                int charCount = chars.length;
                int lastCharIndex = charCount - 1;
                for (int pos = 0; pos < length; pos++) {
                    char charAt = value.charAt(pos);
                    for (int k = 0; k < charCount; k++) {
                        // The surrogate clause matters only for high-surrogate entries, and none
                        // of the four is one, so any plain match forces quoting.
                        if (chars[k] == charAt && (!Character.isHighSurrogate(charAt) || k == lastCharIndex || (pos < lastIndex && chars[k + 1] == value.charAt(pos + 1)))) {
                            plain = false;
                            break search;
                        }
                    }
                }
            }
            if (plain) {
                stringWriter.write(charSequence.toString());
            } else {
                // 34 is the double-quote character.
                stringWriter.write(34);
                // Example: a"b,c is written as "a""b,c".
                stringWriter.write(DateUtils.replace(charSequence.toString(), QUOTE, QUOTE + QUOTE));
                stringWriter.write(34);
            }
            // Returns code points, not chars, so a surrogate pair counts once.
            return Character.codePointCount(charSequence, 0, charSequence.length());
        }
        throw new IllegalStateException("CsvEscaper should never reach the [1] index");
    }
}
