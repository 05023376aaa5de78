/*
 * Named task carrying one text value at NORMAL priority, with no execute step of its own.
 */
package app.task;

public final class StringTask extends AppTask
{
	public final String text;

	public StringTask(final String pName, final String pText)
	{
		super(pName, TaskPriority.NORMAL);

		this.text = pText;
	}

	public final String getText()
	{
		return this.text;
	}
}
