/*
 * Describes moving one file at BACKGROUND_MOVE priority, with a title and a size kept as given;
 * execute does nothing.
 */
package app.task;

import android.app.Activity;

public final class FileMoveTask extends AppTask
{
	public String path;
	public final String name3;
	public final String title;
	public final long size;

	public FileMoveTask(final String pName, final String pName3, final String pPath, final String pTitle, final long pSize)
	{
		super(pName, TaskPriority.BACKGROUND_MOVE);

		this.name3 = pName3;
		this.path = pPath;
		// A non-null path gains a trailing slash when it lacks one, so "/mnt/rec" becomes
		// "/mnt/rec/"; null stays null.
		if ( pPath != null && !pPath.endsWith("/") )
			this.path += "/";
		this.title = pTitle;
		this.size = pSize;
	}

	@Override
	public void execute(final Activity pActivity)
	{
	}

	public final String getPath()
	{
		return this.path;
	}

	public final String getName3()
	{
		return this.name3;
	}

	public final long getSize()
	{
		return this.size;
	}

	public final String getTitle()
	{
		return this.title;
	}
}
