/*
 * The constructor stores the activity in paused, its only field.
 */
package app.dialog;

/** The player screen whose subtitle line a SubtitleHider checks. */
public final class SubtitleHost {
    public final BasePlayerActivity paused;

    public SubtitleHost(BasePlayerActivity activity) {
        this.paused = activity;
    }
}
