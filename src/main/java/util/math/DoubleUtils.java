/*
 * Static double helpers; the test here works on the raw IEEE 754 bits rather than on rounding.
 */
package util.math;

public abstract class DoubleUtils {

    public static final int ZERO = 0;

    static {
        Math.log(2.0d);
    }

    // True when d is a finite whole number
    public static boolean fitsInMantissa(double d) {
        // NaN and infinities have exponent 1024, so they return false here.
        if (Math.getExponent(d) <= 1023) {
            if (d == 0.0d) {
                return true;
            }
            if (Math.getExponent(d) <= 1023) {
                int exponent = Math.getExponent(d);
                long mantissa = Double.doubleToRawLongBits(d) & 4503599627370495L;
                // Example: 3.0 has exponent 1 and significand 1.1 in binary with 51 trailing
                // zeros, so 52-51=1 is at most 1 and it is whole; 2.5 needs 2 bits against
                // exponent 1 and fails.
                if (52 - Long.numberOfTrailingZeros(exponent == -1023 ? mantissa << 1 : mantissa | 4503599627370496L) <= Math.getExponent(d)) {
                    return true;
                }
            } else {
                throw new IllegalArgumentException("not a normal value");
            }
        }
        return false;
    }
}
