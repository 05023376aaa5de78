/*
 * Success flag and message filled by TypedHandler from result or state replies.
 */
package app.enigma2.xml;

public final class ResultState {
	public boolean success;
	public String message;
}
