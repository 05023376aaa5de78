/*
 * Immutable position of one page link, created by TeletextView when it scans a received page for
 * page numbers.
 */
package app.teletext;

/**
 * A page number written on a teletext page, with the 1-based row and column where it starts.
 */
public final class PageLink {
    public final int row;
    public final int column;
    public final int page;

    public PageLink(int row, int column, int page) {
        this.row = row;
        this.column = column;
        this.page = page;
    }
}
