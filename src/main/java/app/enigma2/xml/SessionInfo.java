/*
 * Holds the session id that TypedHandler reads from e2sessionid.
 */
package app.enigma2.xml;

public final class SessionInfo {
	public String sessionId;
}
