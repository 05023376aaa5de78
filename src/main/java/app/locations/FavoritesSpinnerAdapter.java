/*
 * Supplies string items to an ArrayAdapter in one of two ways. The bouquet constructor fills the
 * list asynchronously through a SetupTask on thread pool 0. The activity constructor builds the
 * items at once from the favorite service references.
 */
package app.locations;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.ui.SetupTask;
import app.ui.TvHelper;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;

public final class FavoritesSpinnerAdapter extends ArrayAdapter<String>
{
    public FavoritesSpinnerAdapter(Context context, Bouquet bouquet)
    {
        super(context, R.layout.dialog_select_item);
        new SetupTask(this, getContext(), bouquet, 0).executeOnExecutor(AppController.getInstanceWithContext(getContext()).getThreadPool(0), new Void[0]);
    }

    public FavoritesSpinnerAdapter(Context context, Activity activity)
    {
        super(context, 17367048);
        setDropDownViewResource(17367049);
        ArrayList<String> arrayList = (ArrayList) TvHelper.getInstance(activity).getFavoriteServiceRefs();
        // size counts the favorites plus one trailing entry. With no favorites the only item is
        // "1"; otherwise each reference gets a numbered item and the fav_end string comes last.
        // Two references give "1 (… A)", "2 (… B)" and then the fav_end text.
        int size = arrayList.size() + 1;
        int i = 1;
        for (String str : arrayList)
        {
            add(i + " (" + activity.getString(R.string.fav_before) + " " + str + ")");
            i ++;
        }
        if (size == 1)
            add(String.valueOf(size));
        else
            add(activity.getString(R.string.fav_end));
        notifyDataSetChanged();
    }
}
