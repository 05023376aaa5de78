/*
 * Holds only a category's name, set once at construction.
 */
package model;

/** A category that groups bouquets (the bouquets table's cat_id). */
public class BouquetCategory {
    public final String name;

    public BouquetCategory(String name) {
        this.name = name;
    }
}
