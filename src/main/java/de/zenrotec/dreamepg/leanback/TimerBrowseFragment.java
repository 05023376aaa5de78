/*
 * Shows a Leanback list of recording timers picked by the static filterMode, with a header row
 * first and one row per timer carrying its own action buttons. loadTimers queries the database,
 * wraps each TimerItem as a TimerRowItem and rebuilds the adapter; it runs in onCreate and again
 * from propertyChange whenever AppController reports TIMER_REMOVED or TIMER_STATE_CHANGED.
 * onItemClicked maps action ids to the details overlay, the edit wizard or a delete confirmation.
 * handleInputEvent closes the list on back keys and uses the left and right press counters to page
 * 10 rows at a time, keeping the static savedPosition up to date so onCreateView can restore the
 * selection.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.MultiActionsProvider;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import app.epg2.AppController;
import app.database.DatabaseHelper;
import app.dialog.BasePlayerActivity;
import app.dialog.MessageDialogFragment;
import app.model2.EpgEvent2;
import app.model2.TimerRowItem;
import app.timers.TimerItem;
import app.ui.FragmentNavigator;
import app.ui.ProfilePreferences;
import app.ui.TvHelper;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TimerBrowseFragment extends PlaybackControlsFragment implements BaseOnItemViewClickedListener, PropertyChangeListener {
    /**
     * Static, so it is shared by every instance and must be set before onCreate; loadTimers reads
     * it for the query (0, 1 or 2), the number of actions per row and the header title.
     */
    public static int filterMode;
    /**
     * While true, the next back key is consumed without closing the list; any navigation key in
     * handleInputEvent clears it.
     */
    public static boolean skipNextBack;
    /**
     * Row index restored in onCreateView; null selects row 0, the header.
     */
    public static Integer savedPosition;
    public static TimerBrowseFragment instance;

    public ArrayObjectAdapter adapter;
    public ArrayList timerItems;
    /**
     * Passed unchanged to both details overlay calls.
     */
    public int detailsIndex;
    /**
     * Net DPAD presses on the selected row since the last reset, used to guess when focus leaves
     * the action buttons; they are reset on paging and before opening details.
     */
    public int leftPressCount = 0;
    public int rightPressCount = 0;
    /**
     * Buttons per row, set by loadTimers to 3 in mode 0 and 2 otherwise.
     */
    public int actionCount = 0;

    public final GridTouchListener gridTouchListener;
    public final KeyInterceptAdapter keyInterceptor3;

    public TimerBrowseFragment() {
        this.gridTouchListener = new GridTouchListener(this);
        this.keyInterceptor3 = new KeyInterceptAdapter(this);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registers this fragment so propertyChange reloads the list; onDestroy removes it again.
        AppController.getInstanceWithContext(getHostActivity())
                .addListenerUnique(this);
        // true marks the first load, so an empty result does not close the list straight away.
        loadTimers(true);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (savedPosition != null) {
            getRowsFragment().setSelectedPosition(savedPosition.intValue());
        } else {
            getRowsFragment().setSelectedPosition(0);
        }
        return onCreateView;
    }

    @Override
    public final void onDestroy() {
        AppController.getInstanceWithContext(getHostActivity()).removePropertyChangeListener(this);
        super.onDestroy();
    }

    @Override
    public final void onItemClicked(Presenter.ViewHolder viewHolder, Object obj, RowPresenter.ViewHolder viewHolder2, Object obj2) {
        // Anything that is not a TimerRowItem, such as the header row, is ignored.
        if (obj2 instanceof TimerRowItem) {
            EpgEvent2 timerEntry = ((TimerRowItem) obj2).event;
            if (obj instanceof MultiActionsProvider.MultiAction) {
                MultiActionsProvider.MultiAction action = (MultiActionsProvider.MultiAction) obj;
                // Info action: the selection is saved first so the list can come back to the same
                // row.
                if (action.getId() == 0) {
                    if (getRowsFragment() != null) {
                        savedPosition = Integer.valueOf(getRowsFragment().getSelectedPosition());
                    } else {
                        savedPosition = null;
                    }
                    this.leftPressCount = 0;
                    this.rightPressCount = 0;
                    FragmentNavigator.getInstance().showDetailsOverlayWithOptions(getHostActivity(), this.detailsIndex, timerEntry, false, false, true);
                } else if (action.getId() == 4) {
                    ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("guidedstep_workaround", true);
                    Intent intent = new Intent(getHostActivity(), GuidedStepWizardActivity.class);
                    intent.putExtra("timer_edit", true);
                    intent.putExtra("timer_id", timerEntry.getTimerId());
                    getHostActivity().startActivity(intent);
                    FragmentNavigator.getInstance().removeTimerList(getHostActivity());
                } else if (action.getId() == 3) {
                    MessageDialogFragment.showWithStrings(getHostActivity(), getResources().getString(R.string.delete_timer), timerEntry.getTitle(), getResources().getString(R.string.yes), null, getResources().getString(R.string.no), new ConfirmDialogCallback(this, timerEntry));
                } else if (action.getId() == 1) {
                    MessageDialogFragment.showWithStrings(getHostActivity(), getResources().getString(R.string.disable_timer), timerEntry.getTitle(), getResources().getString(R.string.yes), null, getResources().getString(R.string.no), new EmptyDialogCallback());
                } else {
                    action.getId();
                }
            } else {
                // A click on the row itself rather than one of its buttons opens the details
                // without saving the position.
                FragmentNavigator.getInstance().showDetailsOverlay(getHostActivity(), this.detailsIndex, timerEntry, false);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Hooks the listeners built in the constructor onto the grid view.
        getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(this.gridTouchListener);
        getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(this.keyInterceptor3);
    }

    /**
     * Returns true only for back keys, which are consumed; other keys return false so the grid
     * still handles them. A non-key event gets code 0 and falls to default.
     */
    public final boolean handleInputEvent(InputEvent inputEvent) {
        boolean isKeyEvent = inputEvent instanceof KeyEvent;
        int keyCode;
        if (isKeyEvent) {
            keyCode = ((KeyEvent) inputEvent).getKeyCode();
        } else {
            keyCode = 0;
        }
        // Media keys only count as user interaction and are left to other handlers.
        if (BasePlayerActivity.isMediaKey(keyCode)) {
            onUserInteraction();
            return false;
        }
        switch (keyCode) {
            // Back, Escape and gamepad B close the list unless a back press is to be skipped
            case 4:
            case 97:
            case 111:
                // A skipped back press still returns true, so it neither closes the list nor
                // reaches the grid.
                if (skipNextBack) {
                    skipNextBack = false;
                } else if (getRowsFragment() != null) {
                    savedPosition = Integer.valueOf(getRowsFragment().getSelectedPosition());
                    FragmentNavigator.getInstance().removeTimerList(getHostActivity());
                }
                return true;
            // DPAD right past the last action pages forward by 10 rows
            case 22:
                skipNextBack = false;
                onUserInteraction();
                // Only ACTION_DOWN counts, so one press counts once, and row 0 (the header) is
                // excluded.
                if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 1 && isKeyEvent && ((KeyEvent) inputEvent).getAction() == KeyEvent.ACTION_DOWN) {
                    int i2 = this.rightPressCount + 1;
                    this.rightPressCount = i2;
                    // With actionCount 3, four net right presses move past the last button; the
                    // selection then jumps from, say, row 5 to row 15 and the counters reset.
                    if (i2 - this.leftPressCount >= this.actionCount + 1) {
                        this.leftPressCount = 0;
                        this.rightPressCount = 0;
                        int selectedPosition2 = getRowsFragment().getSelectedPosition() + 10;
                        savedPosition = Integer.valueOf(selectedPosition2);
                        getRowsFragment().setSelectedPosition(savedPosition.intValue());
                        if (getView() != null) {
                            getView().requestFocus();
                        }
                        this.leftPressCount = 0;
                        this.rightPressCount = 0;
                    }
                }
                return false;
            // These keys clear skipNextBack and count as interaction; of them, only DPAD left
            // changes the press counters.
            case 19:
            case 20:
            case 21:
            case 23:
            case 66:
            case 82:
            case 96:
            case 109:
            case 160:
                skipNextBack = false;
                onUserInteraction();
                // DPAD left before the first action pages back by 10 rows, not above row 1
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 1 && isKeyEvent && ((KeyEvent) inputEvent).getAction() == KeyEvent.ACTION_DOWN) {
                    int leftCount = this.leftPressCount + 1;
                    this.leftPressCount = leftCount;
                    // True once left presses outnumber right ones, that is, a left press made
                    // while focus is already on the first element.
                    if (leftCount - this.rightPressCount > 0) {
                        this.leftPressCount = 0;
                        this.rightPressCount = 0;
                        int selectedPosition = getRowsFragment().getSelectedPosition() - 10;
                        savedPosition = Integer.valueOf(selectedPosition);
                        // Example: row 12 pages to 2, but row 7 gives -3 and is clamped to 1, so
                        // the header row is never selected by paging.
                        if (selectedPosition < 1) {
                            savedPosition = 1;
                        }
                        getRowsFragment().setSelectedPosition(savedPosition.intValue());
                        if (getView() != null) {
                            getView().requestFocus();
                        }
                        this.leftPressCount = 0;
                        this.rightPressCount = 0;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // false marks a reload, which closes the list if no timers are left.
        if ("TIMER_REMOVED".equals(propertyChangeEvent.getPropertyName()) || "TIMER_STATE_CHANGED".equals(propertyChangeEvent.getPropertyName())) {
            loadTimers(false);
        }
    }

    public final void loadTimers(boolean z) {
        ArrayList arrayList = new ArrayList();
        List arrayList2 = new ArrayList();
        // Mode 0 calls queryTimers(0), mode 1 queryTimers() and mode 2 queryPendingTimers(); any
        // other value leaves the list empty.
        int i = filterMode;
        if (i == 0) {
            DatabaseHelper databaseHelper = AppController.getInstanceWithContext(getHostActivity()).database;
            arrayList2 = databaseHelper.cursorToTimers(AppController.getInstanceWithContext(getHostActivity()).database.queryTimers(0));
        } else {
            if (i == 1) {
                DatabaseHelper databaseHelper2 = AppController.getInstanceWithContext(getHostActivity()).database;
                arrayList2 = databaseHelper2.cursorToTimers(AppController.getInstanceWithContext(getHostActivity()).database.queryTimers());
            } else if (i == 2) {
                arrayList2 = AppController.getInstanceWithContext(getHostActivity()).database.cursorToTimers(AppController.getInstanceWithContext(getHostActivity()).database.queryPendingTimers());
            }
        }
        Iterator it = arrayList2.iterator();
        while (it.hasNext()) {
            TimerRowItem timerRowItem = new TimerRowItem();
            // Each TimerItem is turned into an EpgEvent2 by toTimerEntry, and that event is what
            // the click handlers use.
            timerRowItem.event = ((TimerItem) it.next()).toTimerEntry();
            arrayList.add(timerRowItem);
        }
        this.timerItems = arrayList;
        // The adapter is still rebuilt below after the removal request.
        if (!z && arrayList.size() == 0) {
            FragmentNavigator.getInstance().removeTimerList(getHostActivity());
        }
        Resources resources = getHostActivity().getResources();
        Iterator it2 = this.timerItems.iterator();
        while (it2.hasNext()) {
            TimerRowItem timerRowItem2 = (TimerRowItem) it2.next();
            // Recomputed for every row but gives the same value for all of them; if there are no
            // timers it keeps its earlier value.
            this.actionCount = 2;
            int i3 = filterMode;
            if (i3 == 0) {
                this.actionCount = 3;
            } else if (i3 == 1) {
                this.actionCount = 2;
            } else if (i3 == 2) {
                this.actionCount = 2;
            }
            // Slot 0 is info (id 0) and slot 1 is delete (id 3); slot 2, edit (id 4), is filled
            // only in mode 0, which is the mode that sizes the array to 3.
            MultiActionsProvider.MultiAction[] multiActionArr = new MultiActionsProvider.MultiAction[this.actionCount];
            MultiActionsProvider.MultiAction multiAction = new MultiActionsProvider.MultiAction(0);
            multiAction.setDrawables(new Drawable[]{ResourcesCompat.getDrawable(resources, R.drawable.ic_info_large, getHostActivity().getTheme())});
            multiActionArr[0] = multiAction;
            MultiActionsProvider.MultiAction multiAction2 = new MultiActionsProvider.MultiAction(3);
            multiAction2.setDrawables(new Drawable[]{ResourcesCompat.getDrawable(resources, R.drawable.content_cancel, getHostActivity().getTheme())});
            multiActionArr[1] = multiAction2;
            if (filterMode == 0) {
                MultiActionsProvider.MultiAction multiAction3 = new MultiActionsProvider.MultiAction(4);
                multiAction3.setDrawables(new Drawable[]{ResourcesCompat.getDrawable(resources, R.drawable.ic_edit_white_24dp, getHostActivity().getTheme())});
                multiActionArr[2] = multiAction3;
            }
            timerRowItem2.actions = multiActionArr;
        }
        ArrayList arrayList3 = this.timerItems;
        // Falls back to the generic timer title if filterMode is outside 0 to 2.
        String string = getHostActivity().getString(R.string.timer);
        int i4 = filterMode;
        if (i4 == 0) {
            string = getHostActivity().getString(R.string.timer_active2);
        } else if (i4 == 1) {
            string = getHostActivity().getString(R.string.timer_finished2);
        } else if (i4 == 2) {
            string = getHostActivity().getString(R.string.timer_disabled2);
        }
        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
        // Both presenters are the same type with the same theme resource from TvHelper.
        CardPresenterConfig cardPresenterConfig = new CardPresenterConfig(3);
        getHostActivity();
        TvHelper tvHelper = TvHelper.getInstance(getHostActivity());
        Activity hostActivity = getHostActivity();
        cardPresenterConfig.defaultPresenter = new RecordingMediaItemPresenter(tvHelper.getThemeResId(hostActivity, false));
        getHostActivity();
        TvHelper tvHelper2 = TvHelper.getInstance(getHostActivity());
        Activity hostActivity2 = getHostActivity();
        cardPresenterConfig.secondaryPresenter = new RecordingMediaItemPresenter(tvHelper2.getThemeResId(hostActivity2, false));
        // TimerRowItem rows use the card configuration and ContentRow uses the header presenter
        // that shows the title.
        ClassPresenterSelector addClassPresenterSelector = classPresenterSelector.addClassPresenterSelector(TimerRowItem.class, cardPresenterConfig);
        GroupHeaderPresenter groupHeaderPresenter = new GroupHeaderPresenter(string);
        Class<ContentRow> cls = ContentRow.class;
        addClassPresenterSelector.addClassPresenter(cls, groupHeaderPresenter);
        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(classPresenterSelector);
        this.adapter = arrayObjectAdapter;
        // The header row sits at index 0 and timers start at index 1, which is why the key paging
        // checks and clamps against 1.
        arrayObjectAdapter.add(new ContentRow());
        ArrayObjectAdapter arrayObjectAdapter2 = this.adapter;
        arrayObjectAdapter2.addAll(arrayObjectAdapter2.size(), arrayList3);
        // Each load installs a new adapter, replacing the old one, and sets the click listener
        // again.
        setAdapter(this.adapter);
        setOnItemViewClickedListener(this);
    }
}
