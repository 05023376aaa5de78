/*
 * Immutable wrapper holding one int value fixed at construction.
 */
package ui.drawable;

public final class ValueHolder {
	public final int value;

	public ValueHolder(final int value) {
		this.value = value;
	}
}
