/*
 * After bouquet data is updated, queues three deferred events through AppController: a finish
 * notice tagged "Bouquets", then data-available and data-changed events with no payload. The
 * refresh flag is stored for callers and read back through isRefresh.
 */
package app.task;

import android.content.Context;

import app.epg2.AppController;

public final class BouquetsChangedTask extends AppTask {

	public final boolean refresh;

	public BouquetsChangedTask(TaskPriority priority, String title, boolean refresh) {
		super(title, priority);
		this.refresh = refresh;
	}

	public final boolean isRefresh() {
		return refresh;
	}

	@Override
	public final void notifyDataUpdated(Context context) {
		AppController.getInstanceWithContext(context).runDeferred("Bouquets", "DATA_UPDATE_FINISH_OTHER");
		AppController.getInstanceWithContext(context).runDeferred(null, "BOUQUET_DATA_AVAILABLE");
		AppController.getInstanceWithContext(context).runDeferred(null, "BOUQUET_DATA_CHANGED");
	}
}
