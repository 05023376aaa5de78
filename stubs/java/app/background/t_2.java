package app.background;

import java.util.ArrayList;

import k.k_2;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public interface t_2 {
    /** The product details the store knows. */
    void j(k_2 result, ArrayList details);
}
