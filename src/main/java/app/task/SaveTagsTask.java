/*
 * Follows up a tag save. Success queues a HIGH priority TagsUpdateTask to reload the tags; failure
 * shows the tags_save_failed message with an empty detail.
 */
package app.task;

import android.app.Activity;

import app.epg2.AppController;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.List;

public final class SaveTagsTask extends AppTask
{
	public final List tags;

	/**
	 * The list is stored by reference, not copied.
	 */
	public SaveTagsTask(final ArrayList pTags)
	{
		super("Save tags", TaskPriority.HIGH);

		this.tags = pTags;
	}

	public final List getTags()
	{
		return this.tags;
	}

	@Override
	public void execute(final Activity pActivity)
	{
		if (this.succeeded)
		{
			// Tags saved, update local list
			TaskManager.getInstanceForActivity(pActivity).addTask(new TagsUpdateTask("Update tags", TaskPriority.HIGH));
		}
		else
		{
			AppController.getInstanceWithContext(pActivity).showError(pActivity, pActivity.getString(R.string.tags_save_failed), "", true);
		}
	}
}
