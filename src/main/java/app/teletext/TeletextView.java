/*
 * Renders received teletext pages from the shared TeletextState.pages map and handles remote-key
 * navigation around them. showPage is the one path for changing page: it updates history, clears
 * digit entry and selection, fetches the page, rescans it with findLinks, then asks for a redraw.
 * The scan fills pageLinks, which selectLink walks for left and right and onDraw uses to highlight
 * the chosen number. Layout values such as charWidth and rowHeight are recomputed from the view
 * size on every draw.
 */
package app.teletext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog.PlayerLogger;
import teletext.TeletextPage;
import teletext.TeletextState;

/**
 * Shows one teletext page of the channel being watched in a 40 x 25 grid. Page numbers written on
 * the page become links: left and right select one, up and down step through the pages, and
 * digits enter a page number. A page that has not been received yet is waited for as pendingPage.
 */
public class TeletextView extends View {
    /**
     * Matches a three-digit number from 100 to 899 that is not part of a longer run of digits:
     * "p.301" gives 301, "1234" gives nothing.
     */
    private static final Pattern PAGE_NUMBER = Pattern.compile("(?<!\\d)([1-8]\\d\\d)(?!\\d)");

    public final PlayerLogger logger;
    public final TeletextSession session;
    public final String serviceName;
    public int currentPage = 100;
    public Integer startPage = 100;
    /**
     * Set by showPage only when addToHistory is true and the page actually changes; null until
     * then.
     */
    public Integer previousPage;
    public Integer pendingPage;
    public Integer selectedLink;
    public TeletextPage pageData;
    /** Links of the shown page by row. */
    public final TreeMap<Integer, List<PageLink>> pageLinks = new TreeMap<>();
    public float offsetX;
    public float offsetY;
    public float rowHeight = 1.0f;
    public float charWidth = 1.0f;
    public int borderLeft;
    public boolean small;
    public boolean bold;
    public boolean transparent;
    public boolean menuSplitMode;
    /**
     * Digits typed so far toward a page number; while not empty, onDraw shows them in the header
     * instead of currentPage.
     */
    private String enteredDigits = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Height the view was made for; a 4:3 page of 25 rows has cells of a thirtieth of it. */
    public final int pageHeight;

    public TeletextView(Context context, PlayerLogger logger, Object owner, String serviceName, boolean small, int width, int height) {
        super(context);
        this.pageHeight = height;
        this.logger = logger;
        this.session = new TeletextSession(this, logger);
        this.serviceName = serviceName;
        this.small = small;
        paint.setTypeface(Typeface.MONOSPACE);
        setFocusable(false);
    }

    /** Width of one character cell on a 4:3 page. */
    public final int getCharOffset() {
        // Integer division: a height of 720 gives 24, a height of 100 gives 3.
        return pageHeight / 30;
    }

    public final Integer getCurrentPage() {
        return currentPage;
    }

    /**
     * Shows a page from the received ones. Returns false when it is not there yet; with wait it
     * is then kept as pendingPage and shown once it arrives.
     */
    public final boolean showPage(Integer page, boolean addToHistory, boolean wait) {
        // Null and numbers outside the teletext range are refused before any state changes, so the
        // page already shown stays as it is.
        if (page == null || page < 100 || page > 899) {
            return false;
        }
        // Reloading the same page, or a call without history, leaves previousPage unchanged.
        if (addToHistory && page != currentPage) {
            previousPage = currentPage;
        }
        currentPage = page;
        // Clearing here also ends a half-typed entry when the page is changed by other keys.
        enteredDigits = "";
        selectedLink = null;
        // Pages are keyed by their number as a string, e.g. "100"; a missing key gives null
        // pageData and leaves the link map empty.
        pageData = (TeletextPage) TeletextState.pages.get(String.valueOf(page));
        findLinks();
        // Every call that finds the page or does not wait clears pendingPage, so only the last
        // requested missing page is remembered.
        pendingPage = pageData == null && wait ? page : null;
        postInvalidate();
        return pageData != null;
    }

    public final void loadPage(Integer page, boolean addToHistory, boolean wait) {
        showPage(page, addToHistory, wait);
    }

    /** Three digits make a page number, which is then shown. */
    public final void enterDigit(int digit) {
        // Each digit is appended as text; after the third one the entry is reset before showPage,
        // so an out-of-range result such as "099" (99) is refused but still clears the digits.
        enteredDigits += digit;
        if (enteredDigits.length() == 3) {
            String page = enteredDigits;
            enteredDigits = "";
            showPage(Integer.valueOf(page), true, true);
        }
        postInvalidate();
    }

    public final void scrollUp() {
        // Paging moves by one and wraps: up from 100 goes to 899, down from 899 goes to 100.
        showPage(currentPage > 100 ? currentPage - 1 : 899, true, true);
    }

    public final void scrollDown() {
        showPage(currentPage < 899 ? currentPage + 1 : 100, true, true);
    }

    public final void scrollLeft() {
        selectLink(-1);
    }

    public final void scrollRight() {
        selectLink(1);
    }

    private void selectLink(int step) {
        // Links are flattened in row order, because pageLinks is a TreeMap, and within a row in
        // the order they were found, left to right.
        List<Integer> links = new ArrayList<>();
        for (List<PageLink> row : pageLinks.values()) {
            for (PageLink link : row) {
                links.add(link.page);
            }
        }
        if (links.isEmpty()) {
            return;
        }
        // With nothing selected, right starts before the first link and left after the last, so
        // the first press picks the first or the last link. Movement stops at the ends instead of
        // wrapping: with three links, right on the third stays on the third.
        int index = selectedLink == null ? (step > 0 ? -1 : links.size()) : links.indexOf(selectedLink);
        index = Math.max(0, Math.min(links.size() - 1, index + step));
        selectedLink = links.get(index);
        postInvalidate();
    }

    private void findLinks() {
        // The map is rebuilt from scratch on every page change, so links of the previous page
        // never remain.
        pageLinks.clear();
        if (pageData == null) {
            return;
        }
        // Row 0 is the header and is not scanned for links.
        for (int row = 1; row < pageData.lines.length; row++) {
            String line = pageData.lines[row];
            if (line == null) {
                continue;
            }
            Matcher matcher = PAGE_NUMBER.matcher(line);
            while (matcher.find()) {
                int page = Integer.parseInt(matcher.group(1));
                // A number equal to the shown page is not turned into a link.
                if (page != currentPage) {
                    List<PageLink> links = pageLinks.get(row + 1);
                    if (links == null) {
                        links = new ArrayList<>();
                        pageLinks.put(row + 1, links);
                    }
                    // Rows and columns are stored 1-based: a match at index 4 of lines[2] becomes
                    // row 3, column 5.
                    links.add(new PageLink(row + 1, matcher.start() + 1, page));
                }
            }
        }
    }

    public final void setBorderLeft(int borderLeft) {
        this.borderLeft = borderLeft;
    }

    public final void setMenuSplitMode(boolean menuSplitMode) {
        this.menuSplitMode = menuSplitMode;
    }

    public final void setBold(boolean bold) {
        this.bold = bold;
        paint.setFakeBoldText(bold);
    }

    public final void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public final void setSmall(boolean small) {
        this.small = small;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        offsetX = borderLeft;
        offsetY = 0;
        // Example: width 800 with borderLeft 0 gives charWidth 20; height 500 gives rowHeight 20,
        // and the text size is min(18, 32) = 18. The floor of 1 keeps a view that has not been
        // measured yet from getting zero sizes.
        charWidth = Math.max(1.0f, (getWidth() - 2.0f * borderLeft) / 40.0f);
        rowHeight = Math.max(1.0f, getHeight() / 25.0f);
        paint.setTextSize(Math.min(rowHeight * 0.9f, charWidth * 1.6f));
        // While digits are being typed the header shows them with a dash, e.g. "12-", in place of
        // the page number.
        String header = (enteredDigits.length() > 0 ? enteredDigits + "-" : String.valueOf(currentPage)) + "  " + (serviceName != null ? serviceName : "");
        drawRow(canvas, 0, pageData != null && pageData.lines[0] != null ? header + "  " + pageData.lines[0].trim() : header, Color.YELLOW);
        if (pageData == null) {
            return;
        }
        for (int row = 1; row < pageData.lines.length; row++) {
            if (pageData.lines[row] != null) {
                drawRow(canvas, row, pageData.lines[row], Color.WHITE);
            }
        }
        // Every occurrence of the selected page number is drawn again in cyan over the white text
        // at its cell; since link.row is one more than its line index, the baseline equals the one
        // drawRow used for that line.
        for (Map.Entry<Integer, List<PageLink>> entry : pageLinks.entrySet()) {
            for (PageLink link : entry.getValue()) {
                if (selectedLink != null && link.page == selectedLink) {
                    paint.setColor(Color.CYAN);
                    canvas.drawText(String.valueOf(link.page), offsetX + (link.column - 1) * charWidth, offsetY + link.row * rowHeight - rowHeight * 0.2f, paint);
                }
            }
        }
    }

    private void drawRow(Canvas canvas, int row, String text, int color) {
        paint.setColor(color);
        // The baseline sits one fifth of a row above the row's bottom edge: row 0 with rowHeight
        // 20 is drawn at y 16. The colour is set on every call because one paint is shared by all
        // rows and the link highlight.
        canvas.drawText(text, offsetX, offsetY + (row + 1) * rowHeight - rowHeight * 0.2f, paint);
    }
}
