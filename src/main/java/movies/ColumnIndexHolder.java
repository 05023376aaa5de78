/*
 * Plain int holders for cursor column positions; each stays 0 until the code that reads the cursor
 * sets it.
 */
package movies;

import app.epg.list.ColumnIndices;

/** Column positions of the list cursor, read once per page by createPageInfo. */
public final class ColumnIndexHolder extends ColumnIndices {

	public int titleIndex, fileIndex, sizeIndex, serviceRefIndex, serviceRefFileIndex, lengthIndex, serviceNameIndex, descriptionIndex, descriptionExtIndex, locationIndex, timeIndex, coverIndex, pidIndex, seenIndex, seenSecondsIndex, groupCountIndex, tagsIndex;
}
