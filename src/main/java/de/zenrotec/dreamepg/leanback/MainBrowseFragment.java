/*
 * Builds a leanback browse screen of stored movies and routes clicks and remote keys on it.
 * loadRows queries the database with a sort code derived from the static sortMode and
 * sortReversed. It then fills the adapter with a header row, a row of three sort actions and one
 * row per movie, so movie rows begin at position 2. Clicks on sort actions update the static sort
 * state and ask FragmentNavigator to refresh the list, while clicks on a movie open its details, a
 * purchase screen or the player. Key interception installed in onResume adds ten-row jumps on
 * left/right and closes the list on back.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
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
import app.dialog.BasePlayerActivity;
import app.locations.DataCursorMapper;
import app.locations.EpgRowAdapter;
import app.locations.MovieCursorAdapter;
import app.model2.ActionHolder;
import app.model2.EpgEvent2;
import app.model2.ServiceActions;
import app.ui.FragmentNavigator;
import app.ui.ProfilePreferences;
import app.ui.TvHelper;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;

/*
 * Browse fragment listing movies with sort actions.
 */
public final class MainBrowseFragment extends PlaybackControlsFragment implements BaseOnItemViewClickedListener {
    /**
     * Direction flag shared by all instances because it is static; loadRows adds 1 to the sort
     * code when it is false, and a sort action either flips it or resets it for a newly chosen
     * mode.
     */
    public static boolean sortReversed = false;
    /**
     * Selected sort, 0, 1 or 2, matched to action ids 1, 2 and 3 in onItemClicked and to the lit
     * icon in loadRows.
     */
    public static int sortMode = 0;
    /**
     * Last selected row position, set on ten-row jumps and on back; it becomes null when back is
     * pressed while no rows fragment exists.
     */
    public static Integer savedPosition;
    /**
     * When true, the next back key only clears this flag and is consumed without closing the list;
     * each navigation key handled in handleKeyEvent sets it false.
     */
    public static boolean keyHandled;
    /**
     * Search filter passed unchanged to queryMovies by loadRows.
     */
    public static String query;
    public static MainBrowseFragment instance;
    public ArrayObjectAdapter rowsAdapter;
    /**
     * Movie rows from the last loadRows, each a ServiceActions wrapping one EpgEvent2.
     */
    public ArrayList items;
    /**
     * Passed to FragmentNavigator as the index for refreshes and overlays, and also used as the
     * container view id when the location list is added.
     */
    public int currentIndex;
    /**
     * Counts of left and right key-down presses since the last jump; handleKeyEvent compares their
     * difference and resets both after a jump.
     */
    public int rightStepCount = 0;
    public int leftStepCount = 0;

    /**
     * Both listeners are installed on the rows grid in onResume so touch and key events reach this
     * fragment before the grid handles them.
     */
    public final BrowseTouchListener touchListener = new BrowseTouchListener(this);
    public final BrowseKeyListener keyListener = new BrowseKeyListener(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rows are built in onCreate, before onCreateView, so the adapter is set by the time the
        // view is created; the movie query therefore runs on every creation.
        loadRows(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = super.onCreateView(inflater, container, savedInstanceState);

        // Position 2 is the first movie row, after the header row at 0 and the sort action row at
        // 1 added by loadRows.
        getRowsFragment().setSelectedPosition(2);

        return result;
    }

    @Override
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        // In the action row a MultiAction is a sort button; any other item swaps in the location
        // list.
        if (row instanceof ActionHolder) {
            if (item instanceof MultiActionsProvider.MultiAction) {
                MultiActionsProvider.MultiAction action = (MultiActionsProvider.MultiAction) item;

                // Id 1 selects mode 0, and pressing it again while mode 0 is active flips the
                // direction. Example: from mode 1, one click gives mode 0 with sortReversed false,
                // a second click sets it true. Ids 2 and 3 start their modes with sortReversed
                // true instead.
                if (action.getId() == 1) {
                    if (sortMode == 0) { // Change order
                        sortReversed = !sortReversed;
                    } else { // Set to default order
                        sortMode = 0;
                        sortReversed = false;
                    }
                    // loadRows reads sortMode and sortReversed, so the new values take effect when
                    // the list is rebuilt.
                    FragmentNavigator.getInstance().showOrRefreshMovieList(currentIndex, getHostActivity(), false);

                } else if (action.getId() == 2) {
                    if (sortMode == 1) { // Change order
                        sortReversed = !sortReversed;
                    } else { // Set to default order
                        sortMode = 1;
                        sortReversed = true;
                    }
                    FragmentNavigator.getInstance().showOrRefreshMovieList(currentIndex, getHostActivity(), false);

                } else if (action.getId() == 3) {
                    if (sortMode == 2) { // Change order
                        sortReversed = !sortReversed;
                    } else { // Set to default order
                        sortMode = 2;
                        sortReversed = true;
                    }
                    FragmentNavigator.getInstance().showOrRefreshMovieList(currentIndex, getHostActivity(), false);

                }
            } else {
                // Show the location list in place of the movie list
                final FragmentNavigator navigator = FragmentNavigator.getInstance();
                final Activity activity = getHostActivity();
                final int containerId = currentIndex;
                // The movie list is removed first so the location list added below takes its
                // place.
                if (navigator.movieListFragment != null) {
                    navigator.removeMovieList(activity);
                }
                FragmentNavigator.locationListShown = true;
                // One TvMainFragment instance is reused across swaps; it is created only when none
                // exists and is then bound to the current host activity.
                if (TvMainFragment.instance == null) {
                    TvMainFragment.instance = new TvMainFragment();
                }
                TvMainFragment.instance.setHostActivity(activity);
                final TvMainFragment locationList = TvMainFragment.instance;
                navigator.locationListFragment = locationList;
                // The location list stores currentIndex, which is also the container id for the
                // add transaction.
                locationList.lastPosition = containerId;
                final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.add(containerId, navigator.locationListFragment, "LocationList").commit();
                transaction.show(navigator.locationListFragment);
            }
        } else if (row instanceof ServiceActions) {
            EpgEvent2 se = ((ServiceActions) row).service;
            if (item instanceof MultiActionsProvider.MultiAction) {
                MultiActionsProvider.MultiAction action = (MultiActionsProvider.MultiAction) item;

                if (action.getId() == 0) {
                    FragmentNavigator.getInstance().showDetailsOverlay(getHostActivity(), currentIndex, se, true);
                }
            } else {
                // If this returns false, buy can still become true when a movie's file is in
                // MovieCursorAdapter.loadedFiles or a broadcast's service reference is in
                // EpgRowAdapter.listeners.
                boolean buy = android.support.v4.media.g_2.B();

                if (!buy) {
                    if (se.isMovie()) {
                        buy = MovieCursorAdapter.loadedFiles.contains(se.file);
                    } else {
                        buy = EpgRowAdapter.listeners.contains(se.getServiceRef());
                    }

                }

                // When none of the checks is positive, MainActivityTV is started with action BUY
                // instead of the player.
                if (!buy) {
                    final Intent intent = new Intent(getHostActivity(), MainActivityTV.class);
                    intent.setAction("BUY");
                    startActivity(intent);
                } else {
                    // TVVideoActivity.currentEvent is set before getPlayerPackage and startPlayer
                    // are called with the same event.
                    TVVideoActivity.currentEvent = se;
                    final String playerPackage = TVVideoActivity.getPlayerPackage(getHostActivity(), se);

                    TVVideoActivity.currentEvent = se;
                    TVVideoActivity.startPlayer(getHostActivity(), se, se.getTitle(), playerPackage);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Intercept touch and key events before the rows fragment handles them
        if (getRowsFragment() != null) {
            getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchListener);
            getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyListener);
        }
    }

    public final boolean handleKeyEvent(InputEvent event) {
        // One-element array holding the return value; only the back, escape and B keys set it
        // true, so only they are reported as consumed.
        final boolean[] result = {false};

        // Non-key events, such as touches, get code 0, which matches none of the switch cases.
        final int keyCode = event instanceof KeyEvent ? ((KeyEvent) event).getKeyCode() : 0;

        // Media keys only count as user interaction and are not consumed here.
        if (BasePlayerActivity.isMediaKey(keyCode)) {
            onUserInteraction();

        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: // 21
                    keyHandled = false;

                    onUserInteraction();
                    // Jumps apply only from movie rows (position 2 or later) and only on key down,
                    // so a press and its release count once.
                    if ((getRowsFragment() != null) && (getRowsFragment().getSelectedPosition() >= 2) && (event instanceof KeyEvent)) {
                        final KeyEvent ke = (KeyEvent) event;
                        if (ke.getAction() == KeyEvent.ACTION_DOWN) { // only on key down
                            leftStepCount++;

                            // if we stepped left more than we stepped right, go up!
                            if (leftStepCount - rightStepCount > 0) {
                                leftStepCount = 0;
                                rightStepCount = 0;

                                savedPosition = getRowsFragment().getSelectedPosition() - 10;
                                if (savedPosition < 2) {
                                    savedPosition = 2;
                                }
                                getRowsFragment().setSelectedPosition(savedPosition);
                                if (getView() != null) {
                                    getView().requestFocus();
                                }

                                leftStepCount = 0;
                                rightStepCount = 0;

                            }
                        }

                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_UP: // 19
                case KeyEvent.KEYCODE_DPAD_DOWN: // 20
                case KeyEvent.KEYCODE_DPAD_RIGHT: // 22
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                case KeyEvent.KEYCODE_BUTTON_A:
                    keyHandled = false;
                    onUserInteraction();
                    // Only DPAD_RIGHT counts steps; the other keys in this group just reset
                    // keyHandled and record the interaction.
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (getRowsFragment() != null) && (getRowsFragment().getSelectedPosition() >= 2) && (event instanceof KeyEvent)) {
                        final KeyEvent ke = (KeyEvent) event;
                        if (ke.getAction() == KeyEvent.ACTION_DOWN) { // only on key down
                            rightStepCount++;

                            // if we stepped right at least twice more than we stepped left, go down!
                            if (rightStepCount - leftStepCount >= 2) {
                                leftStepCount = 0;
                                rightStepCount = 0;

                                savedPosition = getRowsFragment().getSelectedPosition() + 10;
                                getRowsFragment().setSelectedPosition(savedPosition);
                                if (getView() != null) {
                                    getView().requestFocus();
                                }

                                leftStepCount = 0;
                                rightStepCount = 0;

                            }

                        }

                    }

                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_BUTTON_B:
                    // A set keyHandled swallows this back press; otherwise the selected position
                    // is saved and the movie list is removed. Either way the key is reported as
                    // consumed.
                    if (keyHandled) {
                        keyHandled = false;
                    } else {
                        savedPosition = (getRowsFragment() != null) ? getRowsFragment().getSelectedPosition() : null;
                        FragmentNavigator.getInstance().removeMovieList(getHostActivity());
                    }
                    result[0] = true;
                    break;
            }

        }
        return result[0];
    }

    public final void loadRows(boolean updateAll) {
        // Maps sortMode to a database sort code: 0 to 2, 1 to 0, 2 to 6 and any other value to 0;
        // a sortReversed of false adds 1. Example: sortMode 2 with sortReversed false gives 7.
        int finalSortmode = 0;

        if (sortMode == 0) {
            finalSortmode = 2;
        } else if (sortMode == 1) {
            finalSortmode = 0;
        } else if (sortMode == 2) {
            finalSortmode = 6;
        }

        if (!sortReversed) {
            finalSortmode = finalSortmode + 1;
        }

        AppController.log("SORT: " + finalSortmode, false, false, false);

        // Fetch items
        ArrayList itemlist = new ArrayList();

        // Rows are filtered by the static query and by the active profile from ProfilePreferences.
        Cursor eventCursor = AppController.getInstanceWithContext(getHostActivity()).database.queryMovies(query, finalSortmode, ProfilePreferences.getInstanceFor(getHostActivity()).getActiveProfileIfOther(), true);

        try {
            // On an empty result the cursor is already after the last row, so the loop adds
            // nothing and only the header and sort rows are shown.
            eventCursor.moveToFirst();

            while (!eventCursor.isAfterLast()) {
                ServiceActions sa = new ServiceActions();
                // Get event

                EpgEvent2 epgEvent = DataCursorMapper.mapEpgEvent(eventCursor);

                sa.service = epgEvent;
                itemlist.add(sa);

                eventCursor.moveToNext();
            }
        } finally {
            // Closing in finally keeps the cursor from staying open when mapping a row throws.
            if (eventCursor != null) {
                eventCursor.close();
            }
        }

        items = itemlist;

        // Add actions
        final Resources resources = getHostActivity().getResources();

        // Every movie row gets one info action with id 0, which onItemClicked turns into the
        // details overlay.
        for (ServiceActions row : (ArrayList<ServiceActions>) items) {
            MultiActionsProvider.MultiAction action = new MultiActionsProvider.MultiAction(0);
            action.setDrawables(new Drawable[] {ResourcesCompat.getDrawable(resources, R.drawable.ic_info_large, getHostActivity().getTheme())});
            row.actions = new MultiActionsProvider.MultiAction[] {action};
        }

        // Movie rows (ServiceActions) use a selector holding two TimerItemPresenters, the sort row
        // uses a MediaItemPresenter, and the header a SectionHeaderPresenter titled with the
        // movies string.
        final CardPresenterConfig rowPresenterSelector = new CardPresenterConfig(2);
        rowPresenterSelector.defaultPresenter = new TimerItemPresenter(TvHelper.getInstance(getHostActivity()).getThemeResId(getHostActivity(), false));
        rowPresenterSelector.secondaryPresenter = new TimerItemPresenter(TvHelper.getInstance(getHostActivity()).getThemeResId(getHostActivity(), false));
        final ClassPresenterSelector selector = new ClassPresenterSelector().addClassPresenterSelector(ServiceActions.class, rowPresenterSelector).addClassPresenter(ActionHolder.class, new MediaItemPresenter(TvHelper.getInstance(getHostActivity()).getThemeResId(getHostActivity(), false))).addClassPresenter(PlaceholderRow.class, new SectionHeaderPresenter(getHostActivity().getString(R.string.movies)));

        rowsAdapter = new ArrayObjectAdapter(selector);

        // Add actions row
        ActionHolder ah = new ActionHolder();

        // Action ids 1 to 3 must match the branches in onItemClicked; each icon shows its on
        // variant only for the active sortMode.
        MultiActionsProvider.MultiAction ma1 = new MultiActionsProvider.MultiAction(1);
        ma1.setDrawables(new Drawable[] {getResources().getDrawable(sortMode == 0 ? R.drawable.ic_sort_date_on : R.drawable.ic_sort_date_off, getHostActivity().getTheme())});
        MultiActionsProvider.MultiAction ma2 = new MultiActionsProvider.MultiAction(2);
        ma2.setDrawables(new Drawable[] {getResources().getDrawable(sortMode == 1 ? R.drawable.ic_sort_title_on : R.drawable.ic_sort_title_off, getHostActivity().getTheme())});
        MultiActionsProvider.MultiAction ma3 = new MultiActionsProvider.MultiAction(3);
        ma3.setDrawables(new Drawable[] {getResources().getDrawable(sortMode == 2 ? R.drawable.ic_sort_size_on : R.drawable.ic_sort_size_off, getHostActivity().getTheme())});

        ah.actions = new MultiActionsProvider.MultiAction[] {ma1, ma2, ma3};

        // This order fixes the positions, header at 0, sort row at 1 and movies from 2, which
        // handleKeyEvent and onCreateView rely on.
        rowsAdapter.add(new PlaceholderRow());
        rowsAdapter.add(ah);

        // Add items row
        rowsAdapter.addAll(rowsAdapter.size(), items);

        setAdapter(rowsAdapter);

        // Registering this fragment routes every item click to onItemClicked.
        setOnItemViewClickedListener(this);
    }

}
