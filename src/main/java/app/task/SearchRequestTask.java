/*
 * Task named SearchRequest at NORMAL priority, with no data and no execute step of its own.
 */
package app.task;

public final class SearchRequestTask extends AppTask
{
	public SearchRequestTask()
	{
		super("SearchRequest", TaskPriority.NORMAL);
	}
}
