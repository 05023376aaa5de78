/*
 * Tab placement options, each with a fixed code: Bottom 0, Top 1.
 */
package app.imports;

public enum TabPosition {
	Bottom(0),
	Top(1);
	
	public final int value;

	TabPosition(final int i) {
		this.value = i;
	}
}
