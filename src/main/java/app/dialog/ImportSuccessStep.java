/*
 * Posted as a Runnable. Whatever kind was passed, it only asks the teletext view to redraw, and it
 * does nothing when that view is null.
 */
package app.dialog;

/** Redraws the teletext page once its data arrived (kind 1). */
public final class ImportSuccessStep implements Runnable {
    public final BasePlayerActivity activity;
    public final int kind;

    public ImportSuccessStep(BasePlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.teletextView != null) {
            activity.teletextView.invalidate();
        }
    }
}
