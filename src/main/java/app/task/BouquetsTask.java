/*
 * High-priority task tied to one bouquet. On data update it queues the "Bouquets" finish notice
 * and a bouquet-data-available event, but no data-changed event.
 */
package app.task;

import android.content.Context;

import app.epg2.AppController;
import app.model2.Bouquet;

public final class BouquetsTask extends AppTask {

	public final Bouquet bouquet;

	public BouquetsTask(String taskname, Bouquet b) {
		super(taskname, TaskPriority.HIGH);
		bouquet = b;
	}

	public final Bouquet getBouquet() {
		return bouquet;
	}

	@Override
	public final void notifyDataUpdated(Context context) {
		AppController.getInstanceWithContext(context).runDeferred("Bouquets", "DATA_UPDATE_FINISH_OTHER");
		AppController.getInstanceWithContext(context).runDeferred(null, "BOUQUET_DATA_AVAILABLE");
	}
}
