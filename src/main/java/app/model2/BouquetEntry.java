/*
 * Holds a pair of strings whose meaning depends on the caller: a download URL with the file name
 * to save it under, or a list key with its title.
 */
package app.model2;

/** A file to download (its URL and the name it is saved under), or an entry of a check list (its key and title). */
public class BouquetEntry {
    public String url;
    public String fileName;

    public BouquetEntry() {
    }

    public BouquetEntry(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }
}
