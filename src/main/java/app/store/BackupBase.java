package app.store;

/**
 * Decoder of the app's hidden strings (scripts and texts kept encrypted in the code). It is not
 * provided: the hidden strings stay undecoded, and both methods answer an empty string.
 */
public final class BackupBase {

	public static String decode(String hidden) {
		return "";
	}

	public static String decodeString(String hidden) {
		return "";
	}
}
