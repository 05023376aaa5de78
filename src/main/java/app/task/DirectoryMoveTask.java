/*
 * Describes a directory move queued at BACKGROUND_MOVE priority; its execute step does nothing.
 */
package app.task;

import android.app.Activity;

public final class DirectoryMoveTask extends AppTask
{
	public String path;
	public final String name4;
	public final String title;

	public DirectoryMoveTask(final String pName, final String pName4, final String pPath, final String pTitle)
	{
		super(pName, TaskPriority.BACKGROUND_MOVE);

		this.name4 = pName4;
		this.path = pPath;
		// A non-null path always ends in a slash, so "/media/hdd" becomes "/media/hdd/"; null
		// stays null.
		if ( pPath != null && !pPath.endsWith("/") )
			this.path += "/";
		this.title = pTitle;
	}

	@Override
	public void execute(final Activity pActivity)
	{
	}
}
