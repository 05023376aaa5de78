/*
 * Plain enum without data. Constants follow their declaration order as ordinals, so any code that
 * stores or compares ordinal() must be checked when constants are added or moved.
 */
package app.dialog;

/**
 * What a playback engine reports to its PlayerLogger. The _PIP and _SUBTITLES kinds are the
 * forms a picture-in-picture or subtitle-only engine forwards; TIMEOUT comes from the wait for
 * the first picture.
 */
public enum PlayerEvent {
    PREPARING,
    PLAYING,
    PAUSED,
    PLAYING_AFTER_PAUSE,
    BUFFERING,
    STOPPED,
    END_REACHED,
    ERROR,
    TIMEOUT,
    RELEASE_COMPLETE,
    ERROR_PIP,
    PLAYING_PIP,
    RELEASE_COMPLETE_PIP,
    PLAYING_SUBTITLES,
    SURFACE_SIZE_CHANGED,
    SIZE_CHANGED,
    MOVIEPOSITION_SET,
    TELETEXT_SUBTITLES_ENABLED,
    TELETEXT_SUBTITLES_DISABLED,
    M3U_EVENT_CHANGED
}
