/*
 * Holds a fixed int array of styleable attribute ids as a public static field of an abstract
 * class, which cannot be instantiated.
 */
package theme;

/** Styleable attribute ids. */
public abstract class ThemeAttrs {
    public static final int[] styleableIds = {
        16842901,
        16842904,
        16842964,
        2130968898,
        2130969385,
        2130969386,
        2130969387,
        2130969388,
        2130969389,
        2130969390,
        2130969807,
        2130970262,
        2130970263,
        2130970534,
        2130970552
    };
}
