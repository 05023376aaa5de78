/*
 * Comparator with two modes chosen at construction. Type 0 compares ChannelInfo names by their
 * upper-cased forms, and any other type compares Service2 numbers in ascending order.
 */
package de.zenrotec.dreamepg.leanback;

import java.util.Comparator;

import app.model2.ChannelInfo;
import app.model2.Service2;

public final class SortComparator implements Comparator
{
	public final int type;
	public final ChannelListFragment channelListFragment;

	public SortComparator(ChannelListFragment channelListFragment, int i)
	{
		this.type = i;
		this.channelListFragment = channelListFragment;
	}

	@Override // java.util.Comparator
	public final int compare(Object obj, Object obj2)
	{
		switch (this.type)
		{
			case 0:
			{
				// The fragment's sortReversed flag is read on every comparison. True gives
				// ascending name order, and false gives descending order.
				if (this.channelListFragment.sortReversed)
				{
					return ((ChannelInfo) obj).name.toUpperCase().compareTo(((ChannelInfo) obj2).name.toUpperCase());
				}
				// Operands are swapped for descending order: comparing "alpha" with "Beta" returns
				// a positive value, so Beta sorts first.
				return ((ChannelInfo) obj2).name.toUpperCase().compareTo(((ChannelInfo) obj).name.toUpperCase());
			}
			default:
			{
				return Integer.valueOf(((Service2) obj).number).compareTo(Integer.valueOf(((Service2) obj2).number));
			}
		}
	}
}
