/*
 * Describes a download into a directory at NORMAL_BEFORE priority. The task name is fixed, and
 * execute does nothing.
 */
package app.task;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

public final class DownloadTask extends AppTask
{
	public String directory;
	public final String name5;
	public final long size;
	public final Uri uri;
	public final Class targetClass;
	public final Class receiverClass;

	public DownloadTask(final String pDirectory, final String pName5, final Class pTarget, final Class pReceiver)
	{
		super("Download timeshift.ts", TaskPriority.NORMAL_BEFORE);

		this.targetClass = pTarget;
		this.receiverClass = pReceiver;
		this.directory = pDirectory;
		// The literal "Downloads" is replaced by the absolute path of the shared public downloads
		// directory that Environment reports.
		if ("Downloads".equals(pDirectory))
			this.directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		// The directory then ends in a slash, so "/sdcard/tv" becomes "/sdcard/tv/"; null stays
		// null.
		if ( this.directory != null && !this.directory.endsWith("/") )
			this.directory += "/";
		this.name5 = pName5;
		this.size = 0;
		this.uri = null;
	}

	public final Uri getUri()
	{
		return this.uri;
	}

	public final String getDirectory()
	{
		return this.directory;
	}

	public final Class getTargetClass()
	{
		return this.targetClass;
	}

	public final long getSize()
	{
		return this.size;
	}

	public final Class getReceiverClass()
	{
		return this.receiverClass;
	}

	public final String getName4()
	{
		return this.name5;
	}

	@Override
	public void execute(final Activity pActivity)
	{
	}
}
