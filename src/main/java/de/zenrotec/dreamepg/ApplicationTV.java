/*
 * Sets up the app process by initialising AppController and installing the crash handler for every
 * thread.
 */
package de.zenrotec.dreamepg;

import android.app.Application;

import app.epg2.AppController;
import app.ui.CrashHandler;

/** The app's process: opens the controller (and with it the database) and records crashes. */
public final class ApplicationTV extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs once per process, before any activity starts, so screens can rely on
		// AppController being ready.
		AppController.init(this);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
	}
}
