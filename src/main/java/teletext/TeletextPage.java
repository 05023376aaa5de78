/*
 * A page number and 25 row slots, all null until the reader fills them.
 */
package teletext;

/**
 * One received teletext page: its number and its rows as text, row 0 being the header.
 */
public final class TeletextPage {
    public final int number;
    public final String[] lines = new String[25];

    public TeletextPage(int number) {
        this.number = number;
    }
}
