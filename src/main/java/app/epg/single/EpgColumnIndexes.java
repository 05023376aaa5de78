/*
 * Field holder for the single-channel list cursor's column positions; it has no service columns.
 */
package app.epg.single;

import app.epg.list.ColumnIndices;

/** Column positions of the list cursor, read once per page by createPageInfo. */
public final class EpgColumnIndexes extends ColumnIndices {

	public int titleIndex, startIndex, endIndex, durationIndex, descriptionIndex, descriptionExtendedIndex, currentTimeIndex, eventIdIndex, movieIndex, timerIndex, genreIndex;
}
