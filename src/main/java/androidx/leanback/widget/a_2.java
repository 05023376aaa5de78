package androidx.leanback.widget;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Starts the app's services: as foreground services from Android 8 on.
 */
public final class a_2 {

    public static void m(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }

    public static void o(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }
}
