/*
 * Lists the bouquets the user may open as a leanback rows list. onCreate fills an adapter with a
 * header placeholder at position 0, followed by one String row per bouquet title, and skips
 * password-protected bouquets that are not unlocked. When selectOnly is set, a click reports the
 * chosen name through AppController.runDeferred and closes the list; otherwise it opens the
 * channel list for that bouquet with the fragment's flags. handleKeyEvent pages through the list,
 * handles back keys and records user interaction.
 */
package de.zenrotec.dreamepg.leanback;

import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import app.dialog.BasePlayerActivity;
import app.epg2.AppController;
import app.model2.Bouquet;
import app.ui.FragmentNavigator;
import app.ui.ProfilePreferences;
import app.ui.TvHelper;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.HashSet;

public final class BouquetRowsFragment extends PlaybackControlsFragment implements BaseOnItemViewClickedListener {
    
    public static BouquetRowsFragment instance;
    
    public boolean selectOnly;
    public int bouquetType;
    public ArrayObjectAdapter rowsAdapter;
    public boolean showHidden;
    public boolean showEpg;
    public boolean showTimers;
    /**
     * Both listeners are built with this fragment and only take effect once onResume installs them
     * on the grid.
     */
    public final StatusHolder touchListener = new StatusHolder(this);
    public final BasePreferenceFragment keyListener = new BasePreferenceFragment(this);

    public BouquetRowsFragment(){
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);


        ArrayList<Bouquet> bouquets = (ArrayList<Bouquet>) AppController.getInstanceWithContext(getHostActivity()).getBouquets();
        ArrayList<String> bqnames = new ArrayList<String>();
        for (Bouquet bouquet : bouquets) {
            // A bouquet is hidden only when protection is switched on, its id is in protected_bqs
            // and it is absent from unlocked_bqs; with protection off, every bouquet is listed.
            if (ProfilePreferences.getInstanceFor(getHostActivity()).getBoolean2("check_password_protection", false)) {
                if (ProfilePreferences.getInstanceFor(getHostActivity()).getStringSet2("protected_bqs", new HashSet<String>()).contains(bouquet.id) &&
                        !ProfilePreferences.getInstanceFor(getHostActivity()).getStringSet2("unlocked_bqs", new HashSet<String>()).contains(bouquet.id))
                    continue;
            }

            bqnames.add(bouquet.title);
        }
        final ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        // String rows go through the playback selector with a themed StringMediaItemPresenter, and
        // the PlaceholderRow gets a header presenter titled with the bouquets string.
        PlaybackPresenterSelector playbackPresenterSelector = new PlaybackPresenterSelector(0);
        playbackPresenterSelector.presenter = new StringMediaItemPresenter(TvHelper.getInstance(getHostActivity()).getThemeResId(getHostActivity(), false));
        presenterSelector.addClassPresenterSelector(String.class, playbackPresenterSelector);
        presenterSelector.addClassPresenter(PlaceholderRow.class, new LetterHeaderPresenter(getHostActivity().getString(R.string.bouquets)));
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);

        PlaceholderRow bq = new PlaceholderRow();
        rowsAdapter.add(bq);

        // Titles are appended after the placeholder, so the first bouquet sits at position 1,
        // which the left-key clamp in handleKeyEvent relies on.
        rowsAdapter.addAll(rowsAdapter.size(), bqnames);
        setAdapter(rowsAdapter);
        
        setOnItemViewClickedListener((BaseOnItemViewClickedListener) this);
    }
    
    @Override
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
            RowPresenter.ViewHolder rowViewHolder, Object row) {
        
        // Each bouquet title is itself the row object, so the clicked row arrives as a String.
        if (row instanceof String) {
            String bq = (String)row;
            
            // Text before the first ": " is dropped: "TV: News" has ": " at index 2, substring
            // from 3 gives " News", and trim leaves "News".
            if (bq.contains(": "))
                bq = bq.substring(bq.indexOf(": ")+1).trim();
                
            if (selectOnly) {
                AppController.getInstanceWithContext(getHostActivity()).runDeferred(bq, "BOUQUET_SELECTED");
                FragmentNavigator.getInstance().removeBouquetList(getHostActivity());
            }
            else {
                FragmentNavigator.getInstance().showChannelList(getHostActivity(), bouquetType, false, bq, showHidden, showEpg, showTimers);
            }

        }
        else if (item == null){
            FragmentNavigator.getInstance().removeBouquetList(getHostActivity());
        }
        
    }
    
    @Override
    public final void onResume() {
        super.onResume();

        // From here on, the grid passes intercepted touches and keys to these two listeners before
        // handling them itself.
        getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchListener);
        getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyListener);
    }
    
    public final boolean handleKeyEvent(InputEvent e) {
        boolean returnval = false;

        // keycode stays 0 for anything other than a KeyEvent, such as a touch, and 0 matches none
        // of the switch cases.
        int keycode = 0;
        if (e instanceof KeyEvent)
            keycode = ((KeyEvent)e).getKeyCode();

        // Media keys only count as user interaction and return false.
        if (BasePlayerActivity.isMediaKey(keycode)) {
            onUserInteraction();
        }
        else {
            switch (keycode) {
                // Going back reopens the channel list without a bouquet selection
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_BUTTON_B: {
                    AppController.getInstanceWithContext(getHostActivity()).runDeferred(null, "BOUQUET_SELECTED");
                    FragmentNavigator.getInstance().showChannelList(getHostActivity(), bouquetType, false, TVVideoActivity.bouquetRef, showHidden, showEpg, false);
                    // Only the back keys return true and consume the event; every other branch
                    // returns false, so the grid still performs its normal movement.
                    returnval = true;
                }
                    break;

                // Right jumps ten rows forward from the current selection, for example from 3 to
                // 13.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (getRowsFragment() != null)
                        getRowsFragment().setSelectedPosition(getRowsFragment().getSelectedPosition() + 10);
                    onUserInteraction();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (getRowsFragment() != null) {
                        // Left jumps ten rows back and clamps at 1: from 7 the raw value -3
                        // becomes 1.
                        int newpos = getRowsFragment().getSelectedPosition() - 10;
                        // Position 0 holds the header row
                        if (newpos < 1)
                            newpos = 1;
                        getRowsFragment().setSelectedPosition(newpos);
                        if (getView() != null)
                            getView().requestFocus();
                    }
                    onUserInteraction();
                    break;
                // These keys are left to the grid, and the fragment only notes the interaction.
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                    onUserInteraction();
                    break;
            }
        }

        return returnval;
    }


}
