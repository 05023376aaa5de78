/*
 * Named task carrying one string value at BACKGROUND priority, with no execute step of its own.
 */
package app.task;

public final class ValueTask extends AppTask
{
	public final String value;

	public ValueTask(final String pName, final String pValue)
	{
		super(pName, TaskPriority.BACKGROUND);

		this.value = pValue;
	}

	public final String getValue()
	{
		return this.value;
	}
}
