/*
 * Posted as a Runnable, run() reads only view and scrolls its content back to the origin. owner
 * and kind are stored but play no part in it.
 */
package android.support.v4.media;

import android.view.View;

/** Scrolls a view back to its start once it is laid out (posted to it). */
public final class ViewRunnable implements Runnable {
    public final Object owner;
    public final View view;
    public final int kind;

    public ViewRunnable(Object owner, View view, int kind) {
        this.owner = owner;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        view.scrollTo(0, 0);
    }
}
