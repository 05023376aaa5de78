/*
 * When an authenticator holds this object, this username is used instead of the authenticator's
 * own.
 */
package app.auth;

/**
 * The user a digest answer is made for.
 */
public final class DigestCredentials {
    public String username;

    public final void setUsername(String username) {
        this.username = username;
    }
}
