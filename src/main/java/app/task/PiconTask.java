/*
 * Covers a picon download for either a whole bouquet or a single service. On execute it queues
 * "PICON_DOWNLOADED" or "PICON_DOWNLOADED_FAILED", with the bouquet as payload if one is set and
 * otherwise the single service.
 */
package app.task;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.Service2;

public final class PiconTask extends AppTask {

	/**
	 * For a bouquet this holds the reference that getServices returns; for one service it is a new
	 * list with one element.
	 */
	public final ArrayList items;

	public Bouquet bouquet = null;

	public Service2 picon;

	public PiconTask(String taskname, Bouquet bouquet) {
		super(taskname, TaskPriority.NORMAL);
		// bouquet must not be null here, because getServices is called on it before anything else.
		items = bouquet.getServices();
		this.bouquet = bouquet;
	}

	@Override
	public final void execute(Activity activity) {
		if (succeeded) {
			// The bouquet constructor sets bouquet and the service constructor leaves it null, so
			// the null check tells the two forms apart.
			AppController.getInstanceWithContext(activity).runDeferred(bouquet != null ? bouquet : picon,
					"PICON_DOWNLOADED");
		} else {
			AppController.getInstanceWithContext(activity).runDeferred(bouquet != null ? bouquet : picon,
					"PICON_DOWNLOADED_FAILED");
		}
	}

	public PiconTask(String taskname, Service2 picon) {
		super(taskname, TaskPriority.BACKGROUND);
		items = new ArrayList();
		this.picon = picon;
		items.add(picon);
	}

	public final List getItems() {
		return items;
	}
}
