/*
 * Shows a header row followed by the location names from AppController, and reuses the fade and
 * auto-hide logic of its base fragment. Clicking a location stores it as the browse query and
 * opens the movie list, and back keys also open the movie list. Other navigation and media keys
 * only keep the controls awake. In onResume it puts its own touch and key listeners on the grid.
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

import de.zenrotec.dvbc.tv.player.R;

import app.epg2.AppController;
import app.dialog.BasePlayerActivity;
import app.model2.LocationList;
import app.ui.FragmentNavigator;
import app.ui.TvHelper;

import java.util.ArrayList;

public final class TvMainFragment extends PlaybackControlsFragment implements BaseOnItemViewClickedListener {

	private ArrayObjectAdapter mRowsAdapter;
	public static TvMainFragment instance = null;

	int lastPosition = 0;

	public final TouchInterceptListener touchInterceptor2;
	public final KeyInterceptListener keyInterceptor2;

	public TvMainFragment() {
		touchInterceptor2 = new TouchInterceptListener(this);
		keyInterceptor2 = new KeyInterceptListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController ac = AppController.getInstanceWithContext(this.getHostActivity());
		LocationList result = ac.getLocations(null, true, false);

		ArrayList<String> locations = new ArrayList<String>();
		// When no location list comes back, the adapter holds only the header row.
		if (result != null)
			locations = result.locations;

		ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();

		PlaybackPresenterSelector presenterSelector = new PlaybackPresenterSelector(2);
		TvHelper sh = TvHelper.getInstance(this.getHostActivity());
		presenterSelector.presenter = new StringMediaItemPresenter(sh.getThemeResId(this.getHostActivity(), false));

		// Strings go through the mode-2 selector and so use the string presenter; the placeholder
		// row gets the fixed, localized header.
		classPresenterSelector.addClassPresenterSelector(String.class, presenterSelector);
		classPresenterSelector.addClassPresenter(PlaceholderRow.class, new HeaderTextPresenter(getHostActivity().getString(R.string.locations)));

		mRowsAdapter = new ArrayObjectAdapter(classPresenterSelector);

		// The placeholder is added first so it sits at index 0, and addAll at size() appends the
		// locations after it. Example: three locations give four rows, with the header at 0.
		mRowsAdapter.add(new PlaceholderRow());

		mRowsAdapter.addAll(mRowsAdapter.size(), locations);

		setAdapter(mRowsAdapter);
		setOnItemViewClickedListener(this);
	}

	@Override
	public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
		// A click on a location row stores its text in MainBrowseFragment.query before navigating.
		// A click with no item removes the location list instead.
		if (row instanceof String) {
			MainBrowseFragment.query = (String) row;
			FragmentNavigator.getInstance().showMovieList(this.getHostActivity(), this.lastPosition);
		} else if (item == null)
			FragmentNavigator.getInstance().removeLocationList(this.getHostActivity());

	}

	@Override
	public void onResume() {
		super.onResume();

		// These are set after super.onResume has installed the base interceptors on the same grid,
		// so they replace them.
		getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchInterceptor2);
		getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyInterceptor2);
	}

	/**
	 * Back keys return to the movie list; navigation keys only keep the controls visible.
	 */
	public final boolean handleListInput(InputEvent event2) {

		boolean handled = false;
		int keyCode = event2 instanceof KeyEvent ? ((KeyEvent) event2).getKeyCode() : 0;

		if (BasePlayerActivity.isMediaKey(keyCode)) {
			onUserInteraction();
			return handled;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
		case KeyEvent.KEYCODE_BUTTON_A:
			// Returning false lets the grid still move focus or click; the call only restarts or
			// starts the auto-hide cycle.
			onUserInteraction();
			return handled;

		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
		case KeyEvent.KEYCODE_BUTTON_B:
			FragmentNavigator.getInstance().showMovieList(this.getHostActivity(), this.lastPosition);
			return true;
		}

		return handled;
	}

}
