/*
 * Describes moving one recording, held as a FileInfo, to a target path at BACKGROUND_MOVE
 * priority, with an overwrite flag. Size is set to 0 and execute does nothing.
 */
package app.task;

import android.app.Activity;

import app.model2.FileInfo;

public final class RecordingMoveTask extends AppTask
{
	public final FileInfo item;
	public String path;
	public final String name2;
	public final String title;
	public final long size;
	public final boolean overwrite;

	public RecordingMoveTask(final String pName, final String pName2, final String pPath, final String pTitle, final FileInfo pItem, final boolean pOverwrite)
	{
		super(pName, TaskPriority.BACKGROUND_MOVE);

		this.name2 = pName2;
		this.path = pPath;
		// A non-null path gains a trailing slash when missing, so "/rec" gives "/rec/"; null stays
		// null.
		if ( pPath != null && !pPath.endsWith("/") )
			this.path += "/";
		this.title = pTitle;
		this.size = 0;
		this.item = pItem;
		this.overwrite = pOverwrite;
	}

	@Override
	public void execute(final Activity pActivity)
	{
	}

	public final String getPath()
	{
		return this.path;
	}

	public final FileInfo getItem()
	{
		return this.item;
	}

	public final String getName2()
	{
		return this.name2;
	}

	public final long getSize()
	{
		return this.size;
	}

	public final String getTitle()
	{
		return this.title;
	}

	public final boolean isOverwrite()
	{
		return this.overwrite;
	}
}
