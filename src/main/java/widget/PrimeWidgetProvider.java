/*
 * Fills every instance of the prime time home screen widget with "service: title" lines. onReceive
 * hands standard widget broadcasts to AppWidgetProvider and turns the custom refresh action into
 * onUpdate for all instances. onUpdate puts primeTimeText into the widget layout. primeTimeText
 * reads the prime time setting and queries the first bouquet's guide overview at that time today.
 */
package widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.List;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Home screen widget with tonight's prime time: what runs on the first bouquet's services at the
 * prime time setting. Refreshed daily by the alarm AlarmManagerReceiver sets.
 */
public final class PrimeWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The refresh asks the manager for all ids of this provider, so every placed widget is
        // updated.
        if ("de.zenrotec.dreamepg.widget.prime.REFRESH_WIDGETS".equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, PrimeWidgetProvider.class)));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_prime);
        views.setTextViewText(R.id.textViewPrime, primeTimeText(context));
        manager.updateAppWidget(widgetIds, views);
    }

    /** "Service: title" lines of the events running at prime time today. */
    public static String primeTimeText(Context context) {
        // The setting is minutes since midnight, 1215 when unset. 1215 / 60 = 20 and 1215 % 60 =
        // 15 give 20:15 on today's date; seconds and milliseconds stay those of now.
        int minutes = ProfilePreferences.getInstanceFor(context).getIntValue(1215, "prime_time");
        Calendar prime = Calendar.getInstance();
        prime.set(Calendar.HOUR_OF_DAY, minutes / 60);
        prime.set(Calendar.MINUTE, minutes % 60);
        List<Bouquet> bouquets = AppController.getInstanceWithContext(context).getBouquets();
        StringBuilder text = new StringBuilder();
        if (bouquets.isEmpty()) {
            return text.toString();
        }
        // A null cursor skips the loop. Try-with-resources closes the cursor when there is one.
        try (Cursor cursor = AppController.getInstanceWithContext(context).database.getEpgOverview(prime.getTime(), bouquets.get(0))) {
            while (cursor != null && cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                // Rows whose title is null or the literal "*****" are left out; the final newline
                // is trimmed off on return.
                if (title != null && !"*****".equals(title)) {
                    text.append(cursor.getString(cursor.getColumnIndexOrThrow("servicename"))).append(": ").append(title).append('\n');
                }
            }
        }
        return text.toString().trim();
    }
}
