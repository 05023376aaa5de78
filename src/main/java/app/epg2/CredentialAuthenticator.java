/*
 * Supplies a username and password to the process-wide java.net authentication hook for the EPG
 * connection classes. The type field chooses which one-shot flag on the connection gates the
 * answer: 0 uses basicAuthUsed, any other value uses credentialsPending on an IptvApiClient. The
 * caller must set that flag true before installing this object with Authenticator.setDefault, as
 * openConnection3 does; otherwise getPasswordAuthentication returns null and no credentials are
 * offered.
 */
package app.epg2;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public final class CredentialAuthenticator extends Authenticator {
    public final int type;
    public final DreamEpgConnection connection;
    public final String username;
    public final String password;

    public CredentialAuthenticator(DreamEpgConnection dreamEpgConnection, String str, String str2, int type) {
        this.type = type;
        this.connection = dreamEpgConnection;
        this.username = str;
        this.password = str2;
    }

    // Credentials are handed out only once per request; the pending flag is cleared on use.
    @Override
    public final PasswordAuthentication getPasswordAuthentication() {
        switch (this.type) {
            case 0:
                DreamEpgConnection dreamEpgConnection = this.connection;
                PasswordAuthentication passwordAuthentication = null;
                if (dreamEpgConnection.basicAuthUsed) {
                    dreamEpgConnection.basicAuthUsed = false;
                    passwordAuthentication = new PasswordAuthentication(this.username, this.password.toCharArray());
                }
                return passwordAuthentication;
            default:
                // Any non-zero type casts the connection to IptvApiClient, so passing a plain
                // DreamEpgConnection with such a type throws ClassCastException here.
                IptvApiClient iptvApiClient = (IptvApiClient) this.connection;
                PasswordAuthentication passwordAuthentication2 = null;
                if (iptvApiClient.credentialsPending) {
                    iptvApiClient.credentialsPending = false;
                    passwordAuthentication2 = new PasswordAuthentication(this.username, this.password.toCharArray());
                }
                return passwordAuthentication2;
        }
    }
}
