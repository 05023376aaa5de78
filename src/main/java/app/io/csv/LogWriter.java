/*
 * Forwards each message to AppController.log with all three flags false.
 */
package app.io.csv;

import app.epg2.AppController;

/** Writes HbbTV page messages to the app log. */
public final class LogWriter {

    public static void write(String message) {
        AppController.log(message, false, false, false);
    }
}
