/*
 * Marker row with no content of its own. Its class selects the header presenter inside a
 * ClassPresenterSelector.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Row;

public final class MediaHeaderRow extends Row
{
}
