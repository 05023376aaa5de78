/*
 * Callbacks from a date picker dialog, each keyed by an integer tag.
 */
package app.imports;

import java.util.Date;

public interface DateSelectionListener {

	public void onDateSelected(int tag, Date date);

	public void onIndexChanged(int tag);

	public void onIndexSelected(int tag);
}
