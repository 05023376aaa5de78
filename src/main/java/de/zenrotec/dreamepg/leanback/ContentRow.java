/*
 * An empty leanback Row that adds no header or state of its own.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Row;

public final class ContentRow extends Row
{
	public ContentRow()
	{
		super();
	}
}
