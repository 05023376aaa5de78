package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Row;

/*
 * A row without data.
 */
public final class PlaceholderRow2 extends Row {
}
