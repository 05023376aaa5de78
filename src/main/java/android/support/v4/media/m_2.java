/*
 * Runs one of several unrelated UI updates as a Runnable, with the branch picked by the kind fixed
 * at construction. The owner and arg values are untyped, and each branch casts them to what it
 * expects, so a wrong pairing only fails with ClassCastException when run() executes. Any kind
 * without a case falls to default and does nothing.
 */
package android.support.v4.media;

import java.beans.PropertyChangeEvent;

import java.util.ArrayList;
import java.util.List;

import app.background.d0_2;
import app.background.q_2;
import app.background.t_2;
import app.dialogs.VpsCheckDialog;
import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.model2.Service2;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.leanback.PlaybackFragment;
import de.zenrotec.dvbc.tv.player.R;

/**
 * A UI-thread update, chosen by kind: 8 reports a station search result, 9 redraws the timeline
 * for a channel whose EPG arrived, 11 reports a failed VPS check, 16 moves the player's progress.
 * The billing client's timeouts (kind 1 product details, 2 purchase history) answer the listener.
 */
public final class m_2 implements Runnable {
    /**
     * Object the update acts on, cast differently for each kind; kinds 1 and 2 ignore it and use
     * only arg.
     */
    public final Object owner;
    public final Object arg;
    public final int kind;

    public m_2(Object owner, Object arg, int kind) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
    }

    /**
     * The trailing int is ignored, so the client becomes owner and the listener becomes arg.
     */
    public m_2(Object client, Object listener, int kind, int unused) {
        this(client, listener, kind);
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ((t_2) arg).j(d0_2.j, new ArrayList());
                break;
            case 2:
                ((q_2) arg).k(null);
                break;
            case 8: {
                MainFragmentTV fragment = (MainFragmentTV) owner;
                // Needs at least three entries, because get(2) on a shorter list throws
                // IndexOutOfBoundsException.
                List<Integer> counts = (List<Integer>) arg;
                AppController.getInstanceWithContext(fragment.getActivity()).showStyledToast(fragment.getActivity(), 1, R.color.tv_brand_blue_darker,
                        fragment.getString(R.string.setup_stationsearch_result, counts.get(0), counts.get(1), counts.get(2)));
                break;
            }
            case 9: {
                TimelineActivity activity = (TimelineActivity) owner;
                // With no timeline view the event is dropped, and nothing redraws that service
                // later from this runnable.
                if (activity.timelineView != null)
                    activity.timelineView.refreshDataForService((Service2) ((PropertyChangeEvent) arg).getNewValue());
                break;
            }
            case 11: {
                VpsCheckDialog dialog = (VpsCheckDialog) owner;
                // Boolean.FALSE.equals makes a null or TRUE value show nothing, and the toast also
                // needs a live host activity.
                if (Boolean.FALSE.equals(((PropertyChangeEvent) arg).getNewValue()) && dialog.getHostActivity() != null)
                    AppController.getInstanceWithContext(dialog.getHostActivity()).showStyledToast(dialog.getHostActivity(), 1, R.color.tv_brand_blue_darker,
                            dialog.getString(R.string.vps_failed_msg));
                break;
            }
            case 16: {
                PlaybackFragment fragment = (PlaybackFragment) owner;
                EpgEvent2 event = (EpgEvent2) arg;
                // With no controls row, the adapter notification below is skipped as well.
                if (fragment.controlsRow == null)
                    break;
                // Movies with a player take the engine's position; other events fall back to their
                // broadcast window, and if both times are missing the row keeps its old values.
                if (event.isMovie() && fragment.getVideoActivity().player != null) {
                    // The engine counts in seconds, the row in milliseconds.
                    fragment.controlsRow.setDuration(fragment.getVideoActivity().player.getDuration() * 1000L);
                    // For example, 90 engine seconds become a position of 90000 ms.
                    fragment.controlsRow.setCurrentPosition(fragment.getVideoActivity().player.getCurrentSeconds() * 1000L);
                } else if (event.startTime != null && event.endTime != null) {
                    long start = event.startTime.getTime();
                    fragment.controlsRow.setDuration(event.endTime.getTime() - start);
                    // For an event from T to T+3600000 with server time T+900000, the duration is
                    // 3600000 and the position 900000; before the start, max clamps the position
                    // to 0.
                    fragment.controlsRow.setCurrentPosition(Math.max(0, AppController.getServerTime().getTime() - start));
                }
                if (fragment.getAdapter() != null)
                    fragment.getAdapter().notifyItemRangeChanged(0, 1);
                break;
            }
            default:
                break;
        }
    }
}
