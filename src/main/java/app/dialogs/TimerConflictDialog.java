/*
 * Shows the list of conflicting timers and offers to try again. The adapter is built by
 * TimerPagerAdapter.createTimerAdapter from timerList, so timerList must be set before the dialog
 * is created. While the dialog is shown, the fragment listens to AppController property changes
 * and rebuilds the adapter on TIMER_STATE_CHANGED; the listener is removed on dismiss. Try again
 * hands the fragment to ButtonClickListener with id 0, which queues an AddTimerTask for timerList.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.timers.TimerPagerAdapter;
import app.timers.TimersAdapter;
import app.model2.EpgEvent2;
import app.epg2.AppController;
import app.epg.list.ListDividerDecoration;
import app.ui.CancelClickListener;

import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * FragmentDialog for Timer Conflict
 */
public final class TimerConflictDialog extends BaseDialogFragment implements PropertyChangeListener
{
    public RecyclerView eventsList;
    /**
     * This mode value is passed to createTimerAdapter both when the dialog is built and on every
     * rebuild.
     */
    public static final int MODE_DEFAULT = 0;
    public View infoView;
    /**
     * Handed both to the adapter and to the AddTimerTask that is queued when the user tries again.
     */
    public EpgEvent2 timerList;
    public TimersAdapter adapter;

    /**
     * Create the dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Listen on property changes
        AppController.getInstanceWithContext(getHostActivity()).addListenerUnique(this);

        infoView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_timerconflict_view, null);

        eventsList = infoView.findViewById(R.id.ListViewTimerConflict);
        // createTimerAdapter receives eventsList even if findViewById returned null; the null
        // check below guards only the RecyclerView setup.
        adapter = TimerPagerAdapter.createTimerAdapter(eventsList, MODE_DEFAULT, R.layout.listitem_timerconflict, false, getActivity(), null, null, "TimerConflict", true, null, timerList, null);

        if (eventsList != null)
        {
            eventsList.setAdapter(adapter);
            RecyclerView.LayoutManager mLayoutManager = new StatefulLayoutManager(getActivity());
            eventsList.setLayoutManager(mLayoutManager);
            eventsList.setAdapter(adapter);
            eventsList.setHasFixedSize(false);
            eventsList.setItemAnimator(null);
            // A decoration is added only when none is present, so the list never gets a second
            // divider.
            if (eventsList.getItemDecorationCount() == 0)
            {
                eventsList.addItemDecoration(new ListDividerDecoration(eventsList.getContext()));
            }
        }

        final int dialogTheme = AppController.getInstanceWithContext(getHostActivity()).getDialogTheme();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), dialogTheme);

        final Dialog dialog = builder
                .setTitle(R.string.timer_conflict_detected)
                .setView(infoView)
                .setCancelable(true)
                .setPositiveButton(R.string.try_again, new ButtonClickListener(this, 0))
                .setNegativeButton(R.string.cancel, new CancelClickListener(1))
                .create();

        return dialog;

    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        // Remove listener
        AppController.getInstanceWithContext(getHostActivity()).removePropertyChangeListener(this);

        super.onDismiss(dialog);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if ("TIMER_STATE_CHANGED".equals(evt.getPropertyName()))
        {
            // Nothing is rebuilt while adapter is null, as is the case before onCreateDialog has
            // run.
            if (adapter != null)
            {
                adapter = TimerPagerAdapter.createTimerAdapter(eventsList, MODE_DEFAULT, R.layout.listitem_timerconflict, false, getActivity(), null, null, "TimerConflict", true, null, timerList, null);

                // eventsList is looked up again from infoView and given the new adapter; when
                // infoView is null, eventsList becomes null and no adapter is set.
                eventsList = (infoView != null ? infoView.findViewById(R.id.ListViewTimerConflict) : null);
                if (eventsList != null)
                {
                    eventsList.setAdapter(adapter);
                }
            }
        }
    }
}
