/*
 * Field holder for the now/next list cursor's column positions, including service reference,
 * service name and next title.
 */
package app.epg;

import app.epg.list.ColumnIndices;

/** Column positions of the list cursor, read once per page by createPageInfo. */
public final class EventColumnIndexes extends ColumnIndices {

	public int titleIndex, startIndex, endIndex, serviceRefIndex, durationIndex, serviceNameIndex, descriptionIndex, extendedDescriptionIndex, currentTimeIndex, eventIdIndex, nextTitleIndex, movieIndex, timerIndex, genreIndex;
}
