/*
 * Letter picker shown beside the TV channel list. onCreate builds one string item for each
 * distinct upper-cased first character of the channel names in entries, or A to Z then 0 to 9 when
 * entries is null, and places them after an empty header row. Clicking a letter stores it as
 * ChannelListFragment's letter filter, turns sort mode on and reopens the channel list.
 * handleInputEvent maps remote keys to paging and to leaving the picker, and onResume attaches the
 * touch and key intercept listeners to the rows grid.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dvbc.tv.player.R;

import app.dialog.BasePlayerActivity;
import app.model2.ChannelInfo;
import app.ui.FragmentNavigator;
import app.ui.TvHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LetterIndexFragment extends PlaybackControlsFragment implements BaseOnItemViewClickedListener
{
	public static LetterIndexFragment instance;
	/**
	 * Must be set before onCreate runs and must hold ChannelInfo objects, because onCreate
	 * iterates it with that cast.
	 */
	public List entries;
	public ArrayObjectAdapter adapter;
	/**
	 * Passed unchanged to showChannelList whenever this fragment returns to the channel list.
	 */
	public int selectedIndex;
	public final LetterTouchInterceptListener touchListener = new LetterTouchInterceptListener(this);
	public final LetterKeyInterceptListener keyListener = new LetterKeyInterceptListener(this);

	@Override
	public final void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		List arrayList;
		if (this.entries != null)
		{
			arrayList = new ArrayList();
			for (ChannelInfo channelInfo : (List<ChannelInfo>) this.entries)
			{
				String str = channelInfo.name;
				// Channels with a null or empty name add no letter.
				if (str != null && str.length() >= 1)
				{
					String firstChar = String.valueOf(str.charAt(0));
					// Upper-casing merges cases, so the names "news" and "Nature" both yield one
					// "N" entry. The conversion uses the default locale.
					String letter = firstChar.toUpperCase();
					if (!arrayList.contains(letter))
					{
						arrayList.add(letter);
					}
				}
				// The sort is repeated after each channel, which gives the same final order as one
				// sort at the end. In String order digits come before letters, so the names
				// "beta", "Alpha" and "7x" give "7", "A", "B".
				Collections.sort(arrayList);
			}
		}
		else
		{
			// The fallback list is used as written, letters first and then digits, without
			// sorting.
			arrayList = new ArrayList(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
		}
		ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
		PlaybackPresenterSelector playbackPresenterSelector = new PlaybackPresenterSelector(1);
		getHostActivity();
		TvHelper tvHelper = TvHelper.getInstance(getHostActivity());
		Activity hostActivity = getHostActivity();
		tvHelper.getClass();
		int themeResId = TvHelper.getThemeResId(hostActivity, false);
		// Every letter string is drawn by StringMediaItemPresenter, using the theme that TvHelper
		// resolves for the host activity.
		playbackPresenterSelector.presenter = new StringMediaItemPresenter(themeResId);
		ClassPresenterSelector stringSelector = classPresenterSelector.addClassPresenterSelector(String.class, playbackPresenterSelector);
		getHostActivity().getString(R.string.letter);
		// MediaHeaderRow items are bound by EmptyHeaderPresenter, so the header row shows no text.
		ClassPresenterSelector headerSelector = stringSelector.addClassPresenter(MediaHeaderRow.class, new EmptyHeaderPresenter());
		ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(headerSelector);
		this.adapter = arrayObjectAdapter;
		arrayObjectAdapter.add(new MediaHeaderRow());
		ArrayObjectAdapter arrayObjectAdapter2 = this.adapter;
		// The letters are appended after the header, so position 0 is the header and the first
		// letter sits at position 1.
		arrayObjectAdapter2.addAll(arrayObjectAdapter2.size(), arrayList);
		setAdapter(this.adapter);
		setOnItemViewClickedListener(this);
	}

	@Override
	public final void onItemClicked(Presenter.ViewHolder viewHolder, Object obj, RowPresenter.ViewHolder viewHolder2, Object obj2)
	{
		// A String row item is a letter. A null item goes through the other branch, which removes
		// the letter list instead of changing the filter.
		if (obj2 instanceof String)
		{
			ChannelListFragment.letterFilter = (String) obj2;
			ChannelListFragment.sortMode = true;
			// Returns to the bouquet the channel list showed.
			FragmentNavigator.getInstance().showChannelList(getHostActivity(), this.selectedIndex, false, ChannelListFragment.bouquetRef, false, false, false);
		}
		else if (obj == null)
		{
			FragmentNavigator.getInstance().removeChannelLetterList(getHostActivity());
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// The listeners are attached on every resume, onto the vertical grid of the current rows
		// fragment.
		getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(this.touchListener);
		getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(this.keyListener);
	}

	/**
	 * Returns true only for Back, Escape and gamepad B, after reopening the channel list. Every
	 * other key returns false, and so does any non-key event, which is given key code 0 and falls
	 * through to the default case. Media keys, the confirm keys (Enter, Menu, Select, numpad
	 * Enter, gamepad A) and D-pad up, down and centre only report user interaction.
	 */
	public final boolean handleInputEvent(InputEvent inputEvent)
	{
		boolean isKeyEvent = inputEvent instanceof KeyEvent;
		boolean handled = false;
		int keyCode;
		int action;
		if (isKeyEvent)
		{
			KeyEvent keyEvent = (KeyEvent) inputEvent;
			keyCode = keyEvent.getKeyCode();
			action = keyEvent.getAction();
		}
		else
		{
			action = 0;
			keyCode = 0;
		}
		if (BasePlayerActivity.isMediaKey(keyCode))
		{
			onUserInteraction();
		}
		else
		{
			if (keyCode != KeyEvent.KEYCODE_BACK)
			{
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT)
				{
					onUserInteraction();
					return handled;
				}
				if (keyCode != KeyEvent.KEYCODE_ESCAPE)
				{
					if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A)
					{
						onUserInteraction();
						return handled;
					}
					if (keyCode != KeyEvent.KEYCODE_BUTTON_B)
					{
						switch (keyCode)
						{
							case KeyEvent.KEYCODE_DPAD_UP:
							case KeyEvent.KEYCODE_DPAD_DOWN:
							case KeyEvent.KEYCODE_DPAD_CENTER:
								break;
							case KeyEvent.KEYCODE_DPAD_LEFT:
								onUserInteraction();
								if (action == KeyEvent.ACTION_DOWN)
								{
									// Left jumps five entries back and clamps at 0: from position
									// 12 it goes to 7, and from position 3 it goes to 0.
									// onUserInteraction runs on key down and key up alike.
									int position = getRowsFragment().getSelectedPosition() - 5;
									int clampedPosition = position < 0 ? 0 : position;
									getRowsFragment().setSelectedPosition(clampedPosition, false);
								}
								return handled;
							case KeyEvent.KEYCODE_DPAD_RIGHT:
								if (action == KeyEvent.ACTION_DOWN)
								{
									onUserInteraction();
									// Right jumps five entries forward without clamping here, and
									// it reports user interaction only on key down.
									getRowsFragment().setSelectedPosition(getRowsFragment().getSelectedPosition() + 5, false);
								}
								return handled;
							default:
								return handled;
						}
						onUserInteraction();
						return handled;
					}
				}
			}
			// Back, Escape and button B return to the channel list
			FragmentNavigator.getInstance().showChannelList(getHostActivity(), this.selectedIndex, false, null, false, false, false);
			handled = true;
		}
		return handled;
	}
}
