package app.epg2;

import android.content.Context;

public final class AppController {
    public static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    public static AppController getInstanceWithContext(Context context) {
        return instance;
    }
}
