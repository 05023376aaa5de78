/*
 * Uncaught-exception handler that logs the crash twice, first with the message and then with the
 * full stack trace text. It stores that trace in preferences for the next start and then ends the
 * process.
 */
package app.ui;

import android.content.Context;

import app.epg2.AppController;
import de.zenrotec.dreamepg.ApplicationTV;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final ApplicationTV app;

    public CrashHandler(ApplicationTV applicationTV) {
        this.app = applicationTV;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Context context = this.app;
        AppController.logException("Application crash", throwable);
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        AppController.logException(stringWriter.toString(), throwable);
        // versionCode stays 0 when the package info lookup fails.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        // Keep the stack trace so it can be reported on the next start
        ProfilePreferences.getInstanceFor(context.getApplicationContext()).putString("LAST_CRASH", android.support.v4.media.g_2.p("Crashed in build ", versionCode, " ").append(stringWriter.toString()).toString());
        // The exit happens only after putString's synchronous commit, so the stored trace is
        // already on disk. LAST_CRASH is not a profile-specific key, so it is stored under its
        // bare name.
        System.exit(1);
    }
}
