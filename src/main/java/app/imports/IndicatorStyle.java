/*
 * Indicator drawing styles, each with a fixed code: None 0, Triangle 1, Underline 2.
 */
package app.imports;

public enum IndicatorStyle {
	None(0),
	Triangle(1),
	Underline(2);
	
	public final int value;

	IndicatorStyle(int i) {
		value = i;
	}
}
