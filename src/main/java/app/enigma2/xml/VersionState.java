/*
 * Plain holder of current, required and notification strings with getters; toString wraps each in
 * quotes, so a null field prints as 'null'.
 */
package app.enigma2.xml;

public final class VersionState {
    public String current;
    public String required;
    public String notification;

	public final String getCurrent() {
		return current;
	}

	public final String getNotification() {
		return notification;
	}

	public final String getRequired() {
		return required;
	}

	@Override
	public final String toString() {
		return "VersionState{" +
				"current='" + current + '\'' +
				", required='" + required + '\'' +
				", notification='" + notification + '\'' +
				'}';
	}
}
