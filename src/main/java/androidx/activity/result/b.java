/*
 * Three static joins. a returns the two strings concatenated, b appends to the caller's builder
 * and returns its whole text, and c returns a new builder for further appends.
 */
package androidx.activity.result;

/**
 * String joining helpers that the app's code calls under these short names.
 */
public final class b {

    public static String a(String first, String second) {
        return first + second;
    }

    public static String b(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static StringBuilder c(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
