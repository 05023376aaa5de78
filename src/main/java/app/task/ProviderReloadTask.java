/*
 * Task with a caller-chosen name and priority. Its only behaviour is to queue a deferred
 * PROVIDER_RELOAD event with no payload once its data is updated.
 */
package app.task;

import android.content.Context;

import app.epg2.AppController;

public final class ProviderReloadTask extends AppTask {

	public ProviderReloadTask(String name, TaskPriority priority) {
		super(name, priority);
	}

	@Override
	public final void notifyDataUpdated(Context context) {
		AppController.getInstanceWithContext(context).runDeferred(null, "PROVIDER_RELOAD");
	}
}
