/*
 * The WWW-Authenticate challenge of a connection is parsed once into a map with lowercase keys,
 * and an Authorization header value is built from it on each call. The user comes from credentials
 * when that object is set, otherwise from username. The password must be set with setPassword
 * before the first call. nonceCount grows with every call that uses qop.
 */
package app.auth;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP digest authentication (RFC 2617) for the receiver's web interface. It is built from the
 * challenge of a response that asked for it and answers GET requests with the MD5 digest of the
 * credentials.
 */
public final class DigestAuthenticator {
    /**
     * Matches key=value pairs, taking a quoted value without its quotes or a bare value up to a
     * comma or space. The leading scheme word has no = and is skipped.
     */
    private static final Pattern PARAMETER = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    public DigestCredentials credentials;
    public String username;
    private String password;
    private final Map<String, String> challenge;
    private int nonceCount;

    private DigestAuthenticator(Map<String, String> challenge) {
        this.challenge = challenge;
    }

    /** The challenge in the WWW-Authenticate header of the connection's response. */
    public static DigestAuthenticator fromConnection(HttpURLConnection connection) {
        String header = connection.getHeaderField("WWW-Authenticate");
        Map<String, String> challenge = new HashMap<>();
        if (header != null) {
            Matcher matcher = PARAMETER.matcher(header);
            while (matcher.find()) {
                // Keys are lowercased, and a repeated key keeps its last value. Without the header
                // the map stays empty, so realm and nonce later become empty strings.
                challenge.put(matcher.group(1).toLowerCase(Locale.ROOT), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
            }
        }
        return new DigestAuthenticator(challenge);
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    /** The Authorization header value for a GET of the given path. */
    public final synchronized String getAuthorization(String uri) {
        String user = credentials != null ? credentials.username : username;
        String realm = challenge.getOrDefault("realm", "");
        String nonce = challenge.getOrDefault("nonce", "");
        String qop = challenge.get("qop");
        // An unset password is joined in as the text null.
        String ha1 = md5(user + ":" + realm + ":" + password);
        String ha2 = md5("GET:" + uri);
        StringBuilder header = new StringBuilder("Digest username=\"").append(user).append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append('"');
        if (qop != null) {
            // nc is the counter in eight hex digits, 00000001 on the first call. synchronized
            // keeps two threads from sending the same count.
            String nc = String.format(Locale.ROOT, "%08x", ++nonceCount);
            String cnonce = Long.toHexString(System.nanoTime());
            // qop=auth is sent whatever qop list the server offered, and HA2 is always hashed with
            // the GET method.
            header.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce).append("\", response=\"")
                    .append(md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)).append('"');
        } else {
            header.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
        }
        if (challenge.containsKey("opaque")) {
            header.append(", opaque=\"").append(challenge.get("opaque")).append('"');
        }
        return header.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // For a byte, %02x prints the unsigned value, so -1 becomes ff and every byte
                // gives exactly two digits.
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
