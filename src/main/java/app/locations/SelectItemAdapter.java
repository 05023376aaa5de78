/*
 * Lists bouquet titles. Constructing the adapter starts a background MultiModeTask, which fills
 * keys with titles and entries with the matching bouquets at the same indices.
 */
package app.locations;

import android.content.Context;
import android.widget.ArrayAdapter;

import app.epg2.AppController;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;

public final class SelectItemAdapter extends ArrayAdapter {
    public final ArrayList keys = new ArrayList();
    public final ArrayList entries = new ArrayList();

    public SelectItemAdapter(Context context) {
        super(context, R.layout.dialog_select_item);
        new MultiModeTask(this, getContext()).executeOnExecutor(AppController.getInstanceWithContext(getContext()).getThreadPool(0), new Void[0]);
    }
}
