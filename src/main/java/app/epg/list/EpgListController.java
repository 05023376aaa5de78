/*
 * Contract that EpgListAdapter implements: scrolling, reloading and cancelling loads, the paged
 * row count, filter text, single and multi selection, and clearing cached pages and cursors.
 */
package app.epg.list;

import android.view.View;

import java.util.ArrayList;

import app.model2.EpgEvent2;

public interface EpgListController {

    boolean isAtEnd();

    void scrollTo(int number);

    void reload(boolean reloadData);
    void setSelectedEvent(EpgEvent2 eventToSelect);
    void cancelLoad();
    void setFilter(String filter);
    int getCount();
    View getListView();
    EpgEvent2 getSelectedEvent();
    String getFilter();
    void clearPages(int mode);
    void closeCursor();
    void clearSelection();
    ArrayList<EpgEvent2> getSelectedEvents();
}
