/*
 * Collects bytes in an in-memory buffer and later feeds them to a JCE Mac. Callers write to buffer
 * and then call updateMac with the number of trailing bytes to hold back. The Mac must be
 * initialised with a key before that, or Mac.update throws IllegalStateException.
 */
package app.crypto;

import java.io.ByteArrayOutputStream;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;

public final class HmacBuffer {
    public final Mac mac;

    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream(4096);

    public final int macLength;

    /**
     * An unknown algorithm name is turned into an unchecked RuntimeException.
     */
    public HmacBuffer(final String algorithm) {
        try {
            mac = Mac.getInstance(algorithm);
            macLength = mac.getMacLength();
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    // Feeds the buffered bytes, except the last "size" ones, into the MAC in 16-byte chunks and clears the buffer
    public final void updateMac(final int size) {
        final byte[] data = buffer.toByteArray();
        // Example: 45 bytes with size 8 gives endIndex 37, fed as chunks of 16, 16 and 5. The 8
        // held-back bytes are then lost in the reset. If size is at least the length, nothing is
        // fed.
        final int endIndex = data.length - size;
        for (int index = 0; index < endIndex; index += 16) {
            int len = 16;
            if (index + len > endIndex) {
                len = endIndex - index;
            }
            mac.update(data, index, len);
        }
        buffer.reset();
    }

}
