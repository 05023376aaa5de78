/*
 * Acts as a multi-role holder: the int type decides what the three untyped slots primary,
 * secondary and extra carry and how the dialog callbacks behave. Type 8 parses a raw HTTP-style
 * message into a status line, an upper-cased header map and an optional body, which getHeader then
 * reads. Type 7 removes a service from the "Favoriten" bouquet when the dialog's positive button
 * fires, and onNeutral's default branch builds a playback error message from a player activity in
 * extra. Type 9 starts a ChannelListTask, and buildChannelInfos turns a bouquet's services into
 * ChannelInfo rows cached in secondary. The methods cast the slots without checks, so the slot
 * contents must match the type.
 */
package app.background;

import android.support.v4.media.g_2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;


import app.bouquet.ChannelListTask;
import app.database.DatabaseHelper;
import app.dialog.DialogCallback;
import app.dialog.MessageDialogFragment;
import app.dialog.PlayerBaseActivity;
import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.ChannelInfo;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.ui.FragmentNavigator;
import app.ui.ProfilePreferences;
import app.ui.TvHelper;
import app.util.DateUtils;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DataHolder implements DialogCallback {

    // selects which role this instance plays and how the three slots below are used
    public final int type;

    /**
     * Holds the activity for type 9 and buildChannelInfos, the status line for type 8, the service
     * reference for type 7, and the cause text read by onNeutral.
     */
    public Object primary;
    /**
     * Holds the header map for type 8, the ChannelInfo list for buildChannelInfos, the activity
     * for type 7 and the details text for type 11.
     */
    public Object secondary;
    /**
     * Holds the body for type 8, the TvHelper for type 7, the player activity for onNeutral, and a
     * list that buildChannelInfos moves into secondary.
     */
    public Object extra;

    /**
     * Only type 13 gets setup here; every other type leaves the slots null for the calling
     * constructor to fill.
     */
    public DataHolder(final int type) {
        this.type = type;

        switch (this.type) {
            default:
                break;
            case 13:
                // Arrays sized 2, 4 and 8 bytes, one each for a short, an int and a long.
                primary = new byte[Short.BYTES];
                secondary = new byte[Integer.BYTES];
                extra = new byte[Long.BYTES];
                break;
        }
    }

    /**
     * Does nothing for a null bouquet; otherwise it runs a ChannelListTask on AppController's
     * thread pool 1, passing this holder, the activity, the bouquet and the force flag.
     */
    public final void executeTask(Activity activity, Bouquet bouquet, boolean force) {
        if (bouquet != null) {
            ChannelListTask task = new ChannelListTask(this, activity, bouquet, force, 0);
            task.executeOnExecutor(AppController.getInstanceWithContext(activity).getThreadPool(1), new Void[0]);
        }
    }

    /**
     * Type 9 keeps only the activity and starts loading the bouquet at once, without forcing.
     */
    public DataHolder(Activity activity, Bouquet bouquet) {
        this(9);
        primary = activity;
        secondary = extra = null;

        executeTask(activity, bouquet, false);
    }

    /**
     * Type 8 parser. For "HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello" it gives primary
     * "HTTP/1.1 200 OK", secondary {CONTENT-LENGTH=5} and extra "hello\r\n". Repeated header names
     * keep the last value.
     */
    public DataHolder(String str) {
        this(8);

        // Whitespace-only input is rejected before anything is parsed.
        if (str.trim().length() == 0)
            throw new IllegalArgumentException("Empty HTTP response message");

        StringBuffer body = new StringBuffer();

        primary = secondary = null;

        secondary = new HashMap();
        // Splits on CRLF only, so a message that uses bare LF ends up as a single status line.
        String[] lines = str.split("\\r\\n");

        primary = lines[0].trim();

        boolean inBody = false;
        for (int i=1; i< lines.length; i++) {
            String line = lines[i];

            // The first empty line switches to body mode; later empty lines are skipped too, so
            // they never reach the body.
            if (line.length() == 0) {
                inBody = true;
                continue;
            }

            if (inBody) {
                body.append(line);
                body.append("\r\n");
            } else {
                if (line.length() > 0) {
                    // Only the first colon splits the line, so a value may itself contain colons,
                    // as in "Host: a:80".
                    int index = line.indexOf(':');
                    if (index == -1)
                        throw new IllegalArgumentException("Invalid HTTP message header :" + line);

                    // Keys are upper-cased so that getHeader can look them up case-insensitively.
                    String field = line.substring(0, index).toUpperCase();
                    String value = line.substring(index + 1).trim();

                    ((Map<String,String>) secondary).put(field, value);
                }
            }

        }

        // extra stays null when no blank line was seen, while a blank line with nothing after it
        // yields an empty string.
        if (inBody) {
            extra = body.toString();
        }
    }

    /**
     * Type 7 ignores this button. Every other type needs a PlayerBaseActivity in extra, and
     * primary and secondary must be String or null. The method builds a message from a heading
     * chosen by subtitle state, the cause, the player state, the URL and the details, and shows it
     * with only an OK button.
     */
    @Override
    public final void onNeutral() {
        switch (type) {
            case 7:
                break;

            default:
                StringBuilder msgBuilder = new StringBuilder();
                PlayerBaseActivity activity = (PlayerBaseActivity) extra;
                if (activity.isSubtitleEnabled()) {
                    msgBuilder.append(((TVVideoActivity) activity).getString(R.string.video_error_message_movie) + "\n");
                }
                else
                    msgBuilder.append(activity.getString(R.string.video_error_message) + "\n");
                // The Cause and Details lines are left out when their text is null or empty, which
                // is why type 11 sets primary to "".
                if (((String) primary) != null && ((String) primary).length() > 0)
                    msgBuilder.append("Cause: " + (String) primary + "\n");
                msgBuilder.append("MP State: " + activity.player.getStateInfo() + "\n");
                // Only %2F and %20 are decoded; other escapes stay as they are.
                msgBuilder.append("URL: " + activity.player.resolveUrl().replace("%2F", "/").replace("%20", " ") + "\n");
                if (((String) secondary) != null && ((String) secondary).length() > 0)
                    msgBuilder.append("Details: " + (String) secondary + "\n");
                MessageDialogFragment.showWithStrings(activity, activity.getString(R.string.video_error_title), msgBuilder.toString(), "OK", null, null, null);

                break;

        }
    }


    /**
     * Type 7: service reference removed from favourites on the dialog's positive button.
     */
    public DataHolder(final TvHelper context, final Activity activity, final String serviceRef) {
        this(7);
        this.extra = context;
        this.secondary = activity;
        this.primary = serviceRef;
    }

    /**
     * Type 11 is an error-dialog holder: the empty cause leaves out the Cause line, and onNeutral
     * shows the details.
     */
    public DataHolder(final PlayerBaseActivity activity, final String details) {
        this(11);
        this.extra = activity;
        this.primary = "";
        this.secondary = details;
    }

    /**
     * Runs the type's default setup first and then overwrites all three slots, so type 13's arrays
     * are replaced here.
     */
    public DataHolder(Object a, Object b, Object c, int type) {
        this(type);

        primary = a;
        secondary = b;
        extra = c;
    }

    /**
     * Null or empty input throws a ParseException at offset 0; anything else is parsed with
     * DatabaseHelper's SQL date pattern.
     */
    public static Date parseDate(String str) throws ParseException {
        if (str == null || str.length() <= 0) {
            throw new ParseException("Null value", 0);
        } else {
            return DateUtils.parseDate(str, DatabaseHelper.getSqlDateFormat().pattern);
        }
    }

    /**
     * Dismissal and the negative button need no action for any type.
     */
    @Override
    public final void onDismissed() {

    }

    @Override
    public final void onNegative(Dialog dialog) {

    }


    /**
     * Type 7 loads the bouquets of profile 0, removes the matching service from every "Favoriten"
     * bouquet, saves them and posts FAVORITES_REFRESHED. Every other type only dismisses the
     * dialog.
     */
    @Override
    public final void onPositive(Dialog dialog) {
        switch (type) {
            case 7:
                TvHelper helper = TvHelper.getInstance((Activity) secondary);
                String serviceRef = (String) primary;

                ArrayList bouquets = AppController.getInstanceWithContext(((Context) helper.contextRef.get())).database.getBouquets(0, false, false);

                for (Bouquet bouquet : (ArrayList<Bouquet>) bouquets) {
                    if ("Favoriten".equals(bouquet.id)) {
                        ArrayList<Service2> services = bouquet.getServices();
                        for (int i = 0; i < services.size(); i++) {
                            // Services are matched by path, and the break removes only the first
                            // match, so duplicate entries stay.
                            if (services.get(i).path.equals(serviceRef)) {
                                services.remove(i);
                                break;
                            }
                        }
                    }
                }

                AppController.getInstanceWithContext((Context) helper.contextRef.get()).database.saveBouquetsAndServices(0, bouquets);

                ProfilePreferences.getInstanceFor(((Context) helper.contextRef.get())).putBoolean("recommendations_setup", false);
                helper.reset();

                FragmentNavigator.channelsChangedPending = true;
                FragmentNavigator.getInstance().bouquetAdapter = null;

                // Uses the helper passed in extra, not the one looked up from the activity in
                // secondary.
                AppController.getInstanceWithContext((Context) ((TvHelper)extra).contextRef.get()).database.copyEpgForFavorites();

                AppController.getInstanceWithContext((Activity) secondary).runDeferred(null, "FAVORITES_REFRESHED");
                break;

            default:
                dialog.dismiss();
                break;
        }

    }


    /**
     * Works in two modes. If a list is already held (from extra or an earlier call), it refreshes
     * each row's hidden flag and progress text. Otherwise it builds a new list from the bouquet.
     */
    public final CopyOnWriteArrayList buildChannelInfos(Bouquet bouquet, EpgEvent2 event) {

        // a list kept in extra replaces the current one
        if (extra != null) {
            secondary = (CopyOnWriteArrayList) extra;
        }

        TvHelper helper = TvHelper.getInstance((Activity) primary);
        List<String> favorites = helper.getFavoriteServiceRefs();
        CopyOnWriteArrayList likedChannels = (CopyOnWriteArrayList) secondary;
        if (likedChannels != null) {
            for (ChannelInfo info : (CopyOnWriteArrayList<ChannelInfo>) likedChannels) {
                // A row is hidden only when the event's service reference equals the row's
                // firstName.
                info.hidden = (event != null && (event.getServiceRef() != null)) && event.getServiceRef().equals(info.firstName);
                final Date startDate = info.startDate;
                final Date endDate = info.endDate;
                StringBuilder p = new StringBuilder();
                final Date now = new Date();
                // Example: with start 10:00, end 11:00 and now 10:30, minutesNow is 30 and
                // minutesTotal is 60, giving 50 and "50%". A future start gives a negative value
                // such as "-20%".
                int minutesNow = (startDate != null ? Long.valueOf(now.getTime() - startDate.getTime()).intValue() / 1000 / 60 : 0);
                int minutesTotal = (endDate != null && startDate != null ? Long.valueOf(endDate.getTime() - startDate.getTime()).intValue() / 1000 / 60 : 0);
                // With both dates missing, 0/0.0 is NaN and casts to 0, giving "0%". With only
                // endDate missing, a positive elapsed time divided by zero is infinite, which
                // casts to Integer.MAX_VALUE.
                int percent = (int) ((double) (minutesNow / (double) minutesTotal) * 100);
                p.append(percent).append("");
                String t = p.toString();
                // Anything over 100, meaning now is past endDate, blanks the logo.
                if (Integer.parseInt(t) > 100)
                    info.logo = "";
                else
                    info.logo = t + '%';
            }

            return likedChannels;
        }

        CopyOnWriteArrayList<ChannelInfo> infos = new CopyOnWriteArrayList();
        // The new list is stored before it is filled, so later calls refresh it instead of
        // rebuilding it.
        secondary = infos;
        if (bouquet != null) {
            bouquet.getServices();
            // Takes a snapshot of the bouquet's services without markers.
            CopyOnWriteArrayList<Service2> servicesx = new CopyOnWriteArrayList(bouquet.servicesWithoutMarker);
            int index = 1;
            for (Service2 service : servicesx) {
                // Null services are skipped and use no index, so type numbers run 1, 2, 3 without
                // gaps.
                if (service != null) {
                    ChannelInfo info = new ChannelInfo();
                    info.name = service.path;
                    info.firstName = service.getServiceRef();
                    info.description = null;
                    info.type = index;
                    // The first three channels are always locked; the rest take the result of
                    // g_2.B().
                    info.locked = (index <= 3 || android.support.v4.media.g_2.B());
                    // Favourites are matched by service path against the helper's list.
                    info.isFavorite = favorites.contains(service.path);
                    EpgEvent2 linkedService = new EpgEvent2();
                    linkedService.setTitle(((Activity) primary).getString(R.string.no_details));
                    linkedService.setServiceRef(service.getServiceRef());
                    linkedService.setServicePath(service.path);
                    info.linkedService = linkedService;
                    // Every row gets the size of the snapshot, null entries included, not its own
                    // position.
                    info.index = servicesx.size();
                    index++;
                    ((CopyOnWriteArrayList<ChannelInfo>)secondary).add(info);
                }
            }
        }

        return (CopyOnWriteArrayList) secondary;
    }




    /**
     * Only valid for type 8 holders. A missing header throws IllegalArgumentException rather than
     * returning null.
     */
    public final String getHeader(String name) {
        String value = (String)((Map) secondary).get(name.toUpperCase());
        if (value == null)
            throw new IllegalArgumentException(android.support.v4.media.g_2.l("HTTP field ", name, " is not present"));
        return value;
    }

}
