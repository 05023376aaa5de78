package androidx.media3.common;

/**
 * The calls to Player.Listener's default methods that ExoMediaPlayer makes before its own
 * handling; those defaults do nothing.
 */
public final class e_2 {
    public static void t(Player.Listener listener, PlaybackException error) {
    }

    public static void J(Player.Listener listener, VideoSize videoSize) {
    }
}
