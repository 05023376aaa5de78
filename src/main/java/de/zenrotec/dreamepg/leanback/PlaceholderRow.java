/*
 * Empty Row subtype that presenter selectors map by class to a header.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Row;

public final class PlaceholderRow extends Row {
}
