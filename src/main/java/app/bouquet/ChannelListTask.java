/*
 * Loads channel data in the background in one of two modes, which the constructor sets. In mode 0
 * it refreshes a provider's stored services and then asks the ChannelCursorAdapter for a new
 * cursor. In mode 1 it builds a ChannelInfo list for a Bouquet and fills in each channel's current
 * programme from the EPG cursor. doInBackground runs load, and onPostExecute runs publishResult,
 * which hands the cursor to the adapter or stores the list on the DataHolder. The fields carry
 * state between the two calls.
 */
package app.bouquet;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.background.DataHolder;
import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.model2.Bouquet;
import app.model2.ChannelInfo;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.ui.ProfilePreferences;
import app.ui.TimerHelper;
import app.ui.TvHelper;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChannelListTask extends AsyncTask<Void, Void, Void> {

    public final Object owner;
    public final boolean radio;
    public final Context context;
    /**
     * In mode 0 this is the provider Service2 passed in; in mode 1 load replaces it with the built
     * ChannelInfo list.
     */
    public Object result;
    /**
     * A String in mode 0 and the Bouquet in mode 1.
     */
    public final Object argument;
    /**
     * Selects the branch in both load and publishResult; any value other than 0 or 1 makes both do
     * nothing.
     */
    public int mode;
    public Cursor cursor;

    // for channel cursor adapter
    public ChannelListTask(ChannelCursorAdapter owner, Context context, Service2 result, boolean radio, String argument, int ignored) {
        // The trailing int only picks this overload and is not used; mode is 0 either way.
        this(owner, context, result, radio, argument);
        this.mode = 0;
    }

    // for channel data of a bouquet
    public ChannelListTask(DataHolder owner, Activity context, Bouquet argument, boolean radio, int ignored) {
        // The trailing int only picks this overload; mode is 1 either way.
        this(owner, context, argument, radio);
        this.mode = 1;

    }

    public ChannelListTask(DataHolder owner, Activity context, Bouquet argument, boolean radio) {
        this.mode = 1;
        this.context = context;
        this.owner = owner;
        this.argument = argument;
        this.radio = radio;
    }

    public ChannelListTask(ChannelCursorAdapter owner, Context context, Service2 result, boolean radio, String argument) {
        this.mode = 0;
        this.context = context;
        this.owner = owner;
        this.result = result;
        this.radio = radio;
        this.argument = argument;
    }

    public final void load() {
        switch (mode) {
            case 0:
                // The provider's rows are refreshed only when a provider service was given and the
                // argument string is empty; the argument must not be null here, because length is
                // called on it.
                if (this.result != null && ((String) argument).length() == 0) {
                    DatabaseHelper databaseHelper = AppController.getInstanceWithContext(this.context).database;
                    List<Service2> lSubServices = DreamEpgConnection.getInstance().getServices(((Service2) this.result).getServiceRef());

                    // The provider id comes from the service's id string, so that string must
                    // parse as an int.
                    int providerId = Integer.parseInt(((Service2) this.result).id);

                    int pid = ProfilePreferences.getInstanceFor(this.context).getActiveProfileIfOther();
                    // A profile id of 0 selects rows with no profile, e.g. pid 3 gives "pid = 3"
                    // and pid 0 gives "pid IS NULL".
                    String sqlCond = (pid != 0) ? "pid = " + pid : "pid IS NULL";

                    // Old rows are deleted only when the receiver returned at least one service,
                    // so a null or empty answer keeps the previous list.
                    if (lSubServices != null && lSubServices.size() > 0) {
                        // The delete and the inserts run in one transaction, so the change is
                        // committed as a whole at endTransaction.
                        databaseHelper.database.beginTransactionNonExclusive();
                        databaseHelper.database.delete("provider_services", sqlCond + " AND prov_id = " + providerId, null);
                        ArrayList<ContentValues> rows = new ArrayList<>();
                        for (Service2 service : lSubServices) {
                            ContentValues values = new ContentValues();
                            values.put("title", service.path);
                            values.put("ref", service.getServiceRef());
                            values.put("radio", radio ? 1 : 0);
                            // The pid column is filled only for a non-default profile; the default
                            // profile's rows keep NULL, which matches the "pid IS NULL" condition
                            // above.
                            if (pid != 0) {
                                values.put("pid", pid);
                            }
                            values.put("prov_id", providerId);
                            rows.add(values);
                        }
                        for (ContentValues values : rows) {
                            databaseHelper.database.insert("provider_services", null, values);
                        }
                        databaseHelper.database.setTransactionSuccessful();
                        databaseHelper.database.endTransaction();
                    }

                }
                // Called on every mode 0 run, even when no refresh happened.
                cursor = ((ChannelCursorAdapter) owner).queryCursor();
                break;
            case 1:

                Activity context = (Activity) this.context;
                CopyOnWriteArrayList<ChannelInfo> listItems = new CopyOnWriteArrayList<>();
                cursor = AppController.getInstanceWithContext(context).database.getEpgEvents(((Bouquet) argument).title);
                try {
                    List<String> favoriteServiceRefs = TvHelper.getInstance(context).getFavoriteServiceRefs();

                    // Placeholder window from one hour before now to one hour after, e.g. at 20:00
                    // it spans 19:00 to 21:00, used for channels without a current event.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.HOUR_OF_DAY, -1);
                    Date startDate = c.getTime();
                    c.add(Calendar.HOUR_OF_DAY, 2);
                    Date endDate = c.getTime();

                    // result holds the list before the loop starts, so publishResult gets whatever
                    // was added even if a later step throws.
                    result = listItems;

                    CopyOnWriteArrayList<Service2> services = new CopyOnWriteArrayList<>(((Bouquet) argument).getServices());

                    int num = 1;
                    for (Service2 service : services) {
                        if (service == null) {
                            continue;
                        }

                        // Placeholder event, used when the cursor has no current event for this
                        // channel.
                        EpgEvent2 event = new EpgEvent2();
                        event.setTitle(context.getString(R.string.no_details));
                        event.setServiceRef(service.getServiceRef());
                        event.setPath(service.path);

                        ChannelInfo channelInfo = new ChannelInfo();
                        channelInfo.firstName = service.getServiceRef();
                        channelInfo.name = service.path;
                        channelInfo.description = "";
                        channelInfo.secondaryName = "";
                        channelInfo.startDate = startDate;
                        channelInfo.endDate = endDate;
                        channelInfo.isPlayable = true;
                        channelInfo.linkedService = event;
                        // True for the first three non-null services or when TimerHelper reports a
                        // licence, e.g. the fourth service without a licence gets false.
                        channelInfo.locked = num <= 3 || TimerHelper.getInstance().isLicensed();
                        // type is the 1-based position among non-null services, while index is the
                        // full list size, including null entries.
                        channelInfo.type = num;
                        channelInfo.index = services.size();
                        // Favourites are matched against the service's path.
                        channelInfo.isFavorite = favoriteServiceRefs.contains(service.path);
                        num += 1;
                        listItems.add(channelInfo);
                    }
                    try {
                        if (cursor != null) {
                            cursor.moveToFirst();

                            int col_servicref = cursor.getColumnIndex("serviceref");
                            int col_title = cursor.getColumnIndex("title");
                            int col_description = cursor.getColumnIndex("description");
                            int col_description_extended = cursor.getColumnIndex("description_extended");
                            int col_start = cursor.getColumnIndex("start");
                            int col_end = cursor.getColumnIndex("end");
                            int col_nextevent = cursor.getColumnIndex("nextevent_title");


                            while (!cursor.isAfterLast()) {
                                final EpgEvent2 event = AppController.getInstance().database.cursorToEvent(cursor);

                                // find the channel this event belongs to
                                ChannelInfo itemFound = null;
                                // Each row goes to the first channel with the same service ref; only
                                // the event running now is kept. The cost is rows times channels.
                                final String servicerefEvent = cursor.getString(col_servicref);
                                for (ChannelInfo channel : listItems) {
                                    if (servicerefEvent.equals(channel.firstName)) {
                                        itemFound = channel;
                                        break;
                                    }
                                }
                                // Only a row whose event is running now overwrites the channel's
                                // texts and event. If a date fails to parse, the texts are still
                                // set, but the placeholder dates and isPlayable = true stay.
                                if (itemFound != null && event.isCurrent()) {
                                    itemFound.description = cursor.getString(col_title);
                                    itemFound.url = cursor.getString(col_nextevent);
                                    itemFound.primaryName = cursor.getString(col_description);
                                    itemFound.secondaryName = cursor.getString(col_description_extended);
                                    try {
                                        itemFound.startDate = DataHolder.parseDate(cursor.getString(col_start));
                                        itemFound.endDate = DataHolder.parseDate(cursor.getString(col_end));
                                        itemFound.isPlayable = false;
                                    } catch (Exception ignored) {

                                    }
                                    itemFound.linkedService = event;

                                }

                                cursor.moveToNext();
                            }

                            // The cursor is rewound, but the finally block below closes it anyway.
                            cursor.moveToFirst();
                        }
                    } catch (Exception ex) {
                        // This inner catch keeps the channels built so far when reading the cursor
                        // fails.
                        AppController.logException("Exception in Channellist", ex);

                    }
                } catch (Exception ex) {
                    AppController.logException("Exception in Channellist 2", ex);

                } finally {
                    // In mode 1 the cursor always ends closed here; publishResult does not read it
                    // in this mode.
                    if (cursor != null) {
                        cursor.close();
                    }

                }
                break;
        }
    }

    /**
     * Runs on the main thread from onPostExecute, after load has filled the fields.
     */
    public final void publishResult() {
        switch (mode) {
            case 0:
                ChannelCursorAdapter content = (ChannelCursorAdapter) owner;

                // A null cursor skips the swap, but the adapter is still notified; an exception
                // thrown while swapping is ignored.
                if (cursor != null) {
                    try {
                        content.changeCursor(cursor);
                    } catch (Exception ignored) {
                    }
                }
                content.notifyDataSetChanged();
                // mode 0 ends here
                break;
            case 1:

                DataHolder holder = (DataHolder) owner;
                // extra becomes null if load threw before result was assigned.
                holder.extra = (CopyOnWriteArrayList<ChannelInfo>) result;
                // holder.primary must be an Activity; consumers learn of the new list only through
                // the CHANNEL_DATA_AVAILABLE event.
                AppController.getInstanceWithContext((Activity) holder.primary).runDeferred(null, "CHANNEL_DATA_AVAILABLE");

                break;
        }
    }

    @Override
    public final Void doInBackground(Void... params) {
        load();
        return null;
    }

    @Override
    public final void onPreExecute() {

    }

    @Override
    public final void onPostExecute(final Void unused) {
        publishResult();

    }

}
