/*
 * Base fragment for a leanback details list whose background and controls fade in and out.
 * onResume installs touch and key interceptors on the grid. handleInput sends user keys to
 * onUserInteraction, which either restarts this fragment's pending hide message or fades the
 * controls in. The shared ControlsHideHandler later calls fadeControls(false) once hideDelayMs has
 * passed. fadeControls drives eight animators built in onCreate, so onCreate must run before any
 * fade, and controlsState and backgroundAlpha decide whether a call has anything to do.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import app.dialog.BasePlayerActivity;
import app.animation.FadeCallback;
import androidx.leanback.animation.LogAccelerateInterpolator;
import androidx.leanback.animation.LogDecelerateInterpolator;
import listener.FadeAnimatorListener;

import java.lang.ref.WeakReference;

/**
 * Fragment for video playback controls.
 */
public abstract class PlaybackControlsFragment extends DetailsFragment {

	/**
	 * Static and shared by every instance. Each message carries a fragment's weakSelf as obj, so
	 * removeMessages and hasMessages with that object touch only that fragment's pending hide.
	 */
	public static final ControlsHideHandler hideHandler = new ControlsHideHandler();

	/**
	 * Set when updatePrimaryActions finds no view holder for row 0 yet, and cleared once the
	 * primary actions are shown.
	 */
	protected boolean primaryActionsPending = false;
	public FadeCallback fadeAction;

	protected View backgroundView;

	private int bgColorDark;
	private int bgColorLight;
	// 0 = transparent, 1 = dark, 2 = light
	private int backgroundMode = 1;
	/**
	 * Offset for the children on the first fade-in: major when row 0 is selected, minor otherwise.
	 */
	private int majorFadeTranslateY;
	private int minorFadeTranslateY;
	public int translationY;
	/**
	 * Delay before the auto-hide message fires; onCreate sets it to 60000, which is one minute.
	 */
	private int hideDelayMs;

	/**
	 * Current background alpha, from 0 to 255. It is 255 after onCreateView and 0 when onResume
	 * restarts the fade with fading on.
	 */
	int backgroundAlpha;
	private ValueAnimator bgFadeIn;
	private ValueAnimator bgFadeOut;
	private ValueAnimator controlsFadeIn;
	private ValueAnimator controlsFadeOut;
	private ValueAnimator secondaryFadeIn;
	private ValueAnimator secondaryFadeOut;
	private ValueAnimator descriptionFadeIn;
	private ValueAnimator descriptionFadeOut;
	/**
	 * Set by setHostActivity. It is weak, so the fragment does not keep the activity reachable.
	 */
	private WeakReference<Activity> activityRef;

	/**
	 * True turns on auto-hide. It is checked by the hide message, onUserInteraction, back-key
	 * handling and onResume.
	 */
	public boolean active = false;

	public final TouchInterceptRelay touchInterceptor;
	public final KeyInterceptDelegate keyInterceptor;

	public final AdapterChangeObserver adapterObserver;

	// State of the controls: 0=initial, 1=shown, 2=hidden
	int controlsState = 0;

	/**
	 * Builds the interceptors, the observer and the row animation listener around this fragment;
	 * onCreate later creates the animators that use them.
	 */
	public PlaybackControlsFragment() {
		final LogDecelerateInterpolator fadeInInterpolator = new LogDecelerateInterpolator(100, 0);
		final LogAccelerateInterpolator fadeOutInterpolator = new LogAccelerateInterpolator(100, 0);
		PlaybackRowListener rowListener = new PlaybackRowListener(this);
		fadeListener = new RowAnimationListener(this);
		weakSelf = new WeakReference<>(this);
		touchInterceptor = new TouchInterceptRelay(this);
		keyInterceptor = new KeyInterceptDelegate(this);
		this.fadeInInterpolator = fadeInInterpolator;
		this.fadeOutInterpolator = fadeOutInterpolator;
		adapterObserver = new AdapterChangeObserver(this);
	}

	/**
	 * Static access to the grid for callers that only hold the fragment; it returns null before
	 * the rows fragment exists.
	 */
	public static VerticalGridView getGridOf(PlaybackControlsFragment fragment) {
		return fragment.getVerticalGridView();
	}

	// DetailsFragment's own accessor is not visible outside its package.
	VerticalGridView getVerticalGridView() {
		return getRowsFragment() != null ? getRowsFragment().getVerticalGridView() : null;
	}

	void setGridAnimateChildLayout(boolean val) {
		if (this.getVerticalGridView() != null)
			this.getVerticalGridView().setAnimateChildLayout(val);
	}

	final RowAnimationListener fadeListener;
	/**
	 * Weak handle used as the obj of this fragment's hide messages.
	 */
	final WeakReference<PlaybackControlsFragment> weakSelf;
	private final LogDecelerateInterpolator fadeInInterpolator;
	private final LogAccelerateInterpolator fadeOutInterpolator;

	/**
	 * Fades the background and controls in (true) or out (false). It returns early when there is
	 * no view, when the controls are already in the target state, or when alpha already sits at
	 * the target end. From state 0 it starts the animators of the requested direction; after that
	 * it reverses the opposite direction's animators. Example: state 1, alpha 255 and show false
	 * pass every check, so the four fade-in animators are reversed and the state becomes 2.
	 */
	void fadeControls(boolean show) {
		if (this.getView() == null)
			return;

		if ((show && controlsState == 1) || (!show && controlsState == 2))
			return;

		if ((show && backgroundAlpha == 255) || (!show && backgroundAlpha == 0))
			return;

		// A selection on row 0 gives the major offset; any other selection, or no grid, gives the
		// minor one.
		translationY = (this.getVerticalGridView() != null && this.getVerticalGridView().getSelectedPosition() == 0) ? majorFadeTranslateY : minorFadeTranslateY;
		if (controlsState == 0) {
			if (show) {
				bgFadeIn.start();
				controlsFadeIn.start();
				secondaryFadeIn.start();
				descriptionFadeIn.start();
			} else {
				bgFadeOut.start();
				controlsFadeOut.start();
				secondaryFadeOut.start();
				descriptionFadeOut.start();
			}
		} else {
			if (show) {
				bgFadeOut.reverse();
				controlsFadeOut.reverse();
				secondaryFadeOut.reverse();
				descriptionFadeOut.reverse();
			} else {
				bgFadeIn.reverse();
				controlsFadeIn.reverse();
				secondaryFadeIn.reverse();
				descriptionFadeIn.reverse();
			}
		}
		// Only the first fade-in from state 0 shifts the currently attached children by
		// translationY.
		if (show && controlsState == 0) {
			int count = this.getVerticalGridView().getChildCount();
			for (int i = 0; i < count; i++) {
				this.getVerticalGridView().getChildAt(i).setTranslationY(translationY);
			}
		}
		controlsState = show ? 1 : 2;
	}

	private static ValueAnimator createFadeAnimator(Activity activity, int animatorId) {
		ValueAnimator animator = (ValueAnimator) AnimatorInflater.loadAnimator(activity, animatorId);
		animator.setDuration(animator.getDuration() * 0);
		return animator;
	}

	/**
	 * Prefers the activity passed to setHostActivity while it is still reachable and otherwise
	 * falls back to getActivity, so it can return null when neither is set.
	 */
	public Activity getHostActivity() {
		if (activityRef != null && activityRef.get() != null)
			return activityRef.get();

		return getActivity();
	}

	public TVVideoActivity getVideoActivity() {
		return (TVVideoActivity) getHostActivity();
	}

	/**
	 * View at adapter position 0, or null when the grid or its holder does not exist yet.
	 */
	View getFirstItemView() {
		if (this.getVerticalGridView() == null)
			return null;

		RecyclerView.ViewHolder vh = this.getVerticalGridView().findViewHolderForPosition(0);
		if (vh == null)
			return null;

		return vh.itemView;
	}

	/**
	 * Returns true if the event was consumed, otherwise false.
	 */
	boolean handleInput(InputEvent event2) {
		// The background counts as hidden when the controls are not shown and alpha is 0.
		boolean isBackgroundVisible = !(controlsState != 1 && backgroundAlpha == 0);
		boolean handled = false;
		// Non-key events get key code 0, which matches no case in the switch below.
		int keyCode = event2 instanceof KeyEvent ? ((KeyEvent) event2).getKeyCode() : 0;
		if (BasePlayerActivity.isMediaKey(keyCode)) {
			onUserInteraction();
			// A key that arrives while everything is hidden is consumed, so it only wakes the
			// controls; when they are visible it goes on to the grid. Example: alpha 0 in state 2
			// makes isBackgroundVisible false and handled true.
			handled = !isBackgroundVisible;
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
				onUserInteraction();
				handled = !isBackgroundVisible;
				break;
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
			case KeyEvent.KEYCODE_BUTTON_B:
				// Back hides visible controls at once and drops the pending hide. When the
				// controls are hidden or fading is off, it returns false.
				if (active && isBackgroundVisible) {
					hideHandler.removeMessages(1, weakSelf);
					fadeControls(false);
					handled = true;
				}
				break;
			}
		}
		return handled;
	}

	/**
	 * Shows the primary actions of the controls row. A null holder makes it look up position 0; if
	 * that row is not laid out yet, it only marks the actions as pending.
	 */
	void updatePrimaryActions(ItemBridgeAdapter.ViewHolder p) {
		if (p == null && this.getVerticalGridView() != null) {
			p = (ItemBridgeAdapter.ViewHolder) this.getVerticalGridView().findViewHolderForPosition(0);
		}
		if (p == null) {
			primaryActionsPending = true;
		} else {
			if (p.getPresenter() instanceof PlaybackControlsRowPresenter) {
				primaryActionsPending = false;
				PlaybackControlsRowPresenter pcp = (PlaybackControlsRowPresenter) p.getPresenter();
				pcp.showPrimaryActions((PlaybackControlsRowPresenter.ViewHolder) p.getViewHolder());
			}
		}
	}

	public void setHostActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);

	}

	/** 0 transparent, 1 dark, 2 light; it takes effect when the view is created. */
	public void setBackgroundType(int type) {
		backgroundMode = type;
	}

	/** With fading, the controls fade out after a while without input and fade in on a key. */
	public void setFadingEnabled(boolean enabled) {
		active = enabled;
	}

	/**
	 * Restarts the auto-hide. This fragment's pending hide is dropped first, so repeated calls
	 * keep one queued, and then a new hide fires after hideDelayMs.
	 */
	void scheduleHide() {
		hideHandler.removeMessages(1, weakSelf);
		hideHandler.sendMessageDelayed(hideHandler.obtainMessage(1, weakSelf), hideDelayMs);
	}

	/**
	 * Does nothing unless fading is on and the fragment is resumed. With a hide already pending,
	 * only the timer restarts; otherwise the controls fade in.
	 */
	final void onUserInteraction() {
		if (active && isResumed()) {
			if (hideHandler.hasMessages(1, weakSelf))
				scheduleHide();
			else
				fadeControls(true);

		}
	}

	/**
	 * Shows bottom space under the controls row only when the adapter holds more than one row.
	 * Example: size 1 gives false and size 3 gives true; a missing adapter counts as zero rows.
	 */
	void updateBottomSpace(ItemBridgeAdapter.ViewHolder p) {
		if (p == null && this.getVerticalGridView() != null) {
			p = (ItemBridgeAdapter.ViewHolder) this.getVerticalGridView().findViewHolderForPosition(0);
		}

		if (null != p && p.getPresenter() instanceof PlaybackControlsRowPresenter) {
			int rowCount = this.getAdapter() == null ? 0 : getAdapter().size();

			((PlaybackControlsRowPresenter) p.getPresenter()).showBottomSpace((PlaybackControlsRowPresenter.ViewHolder) p.getViewHolder(), rowCount > 1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getResources().getDimensionPixelSize(R.dimen.playback_controls_padding_top);
		getResources().getDimensionPixelSize(androidx.leanback.R.dimen.lb_playback_controls_padding_bottom);

		bgColorDark = getResources().getColor(androidx.leanback.R.color.lb_playback_controls_background_dark);
		bgColorLight = getResources().getColor(androidx.leanback.R.color.lb_playback_controls_background_light);
		hideDelayMs = 60000;

		majorFadeTranslateY = getResources().getDimensionPixelSize(androidx.leanback.R.dimen.lb_playback_major_fade_translate_y);
		minorFadeTranslateY = getResources().getDimensionPixelSize(androidx.leanback.R.dimen.lb_playback_minor_fade_translate_y);

		/*
		 * Animation for the background and the controls.
		 */
		MultiAnimatorUpdateListener bgAlphaUpdateListener = new MultiAnimatorUpdateListener(this, 0);

		// Each animator is inflated through getHostActivity, so a host must be set or attached
		// first. The background pair shares one alpha listener and the row animation listener.
		bgFadeIn = createFadeAnimator(getHostActivity(), androidx.leanback.R.animator.lb_playback_bg_fade_in);
		bgFadeIn.addUpdateListener(bgAlphaUpdateListener);
		bgFadeIn.addListener(fadeListener);

		bgFadeOut = createFadeAnimator(getHostActivity(), androidx.leanback.R.animator.lb_playback_bg_fade_out);
		bgFadeOut.addUpdateListener(bgAlphaUpdateListener);
		bgFadeOut.addListener(fadeListener);

		// Fade-in and fade-out share one pair of listeners, so both directions report to the same
		// objects; the secondary and description animators below follow the same pattern.
		LayerAnimatorListener primaryFadeListener = new LayerAnimatorListener(this, 0);
		MultiAnimatorUpdateListener primaryControlsFadeListener = new MultiAnimatorUpdateListener(this, 1);

		controlsFadeIn = createFadeAnimator(getHostActivity(), androidx.leanback.R.animator.lb_playback_controls_fade_in);
		controlsFadeIn.addUpdateListener(primaryControlsFadeListener);
		controlsFadeIn.addListener(primaryFadeListener);
		controlsFadeIn.setInterpolator(fadeInInterpolator);

		controlsFadeOut = createFadeAnimator(getHostActivity(), androidx.leanback.R.animator.lb_playback_controls_fade_out);
		controlsFadeOut.addUpdateListener(primaryControlsFadeListener);
		controlsFadeOut.addListener(primaryFadeListener);
		controlsFadeOut.setInterpolator(fadeOutInterpolator);

		LayerAnimatorListener secondaryFadeAnimatorListener = new LayerAnimatorListener(this, 1);

		FadeAnimatorListener fadeAnimatorListener = new FadeAnimatorListener(this, secondaryFadeAnimatorListener, 1);
		secondaryFadeIn = createFadeAnimator(getHostActivity(), androidx.leanback.R.animator.lb_playback_controls_fade_in);
		secondaryFadeIn.addListener(secondaryFadeAnimatorListener);
		secondaryFadeIn.addUpdateListener(fadeAnimatorListener);
		secondaryFadeIn.setInterpolator(fadeInInterpolator);

		secondaryFadeOut = createFadeAnimator(getHostActivity(), androidx.leanback.R.animator.lb_playback_controls_fade_out);
		secondaryFadeOut.addListener(secondaryFadeAnimatorListener);
		secondaryFadeOut.addUpdateListener(fadeAnimatorListener);
		secondaryFadeOut.setInterpolator(new AccelerateInterpolator());

		DescriptionAlphaListener desFadeListener = new DescriptionAlphaListener(this);
		descriptionFadeIn = createFadeAnimator(getHostActivity(), androidx.leanback.R.animator.lb_playback_description_fade_in);
		descriptionFadeIn.addUpdateListener(desFadeListener);
		descriptionFadeIn.setInterpolator(fadeInInterpolator);
		descriptionFadeOut = createFadeAnimator(getHostActivity(), androidx.leanback.R.animator.lb_playback_description_fade_out);
		descriptionFadeOut.addUpdateListener(desFadeListener);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		backgroundView = root;
		backgroundAlpha = 255;

		if (backgroundView != null) {
			int solidColor = bgColorDark;
			// Mode 2 picks the light color and 0 picks transparent; 1 or any other value keeps the
			// dark color.
			switch (backgroundMode) {
			case 2:
				solidColor = bgColorLight;
				break;
			case 0:
				solidColor = Color.TRANSPARENT;
				break;
			}
			backgroundView.setBackground(new ColorDrawable(solidColor));
		}
		return backgroundView;
	}

	@Override
	public void onDestroyView() {
		backgroundView = null;
		// Once this is cleared, a queued hide message gets null in ControlsHideHandler and does
		// nothing.
		weakSelf.clear();
		super.onDestroyView();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The alpha and state are reset first. Otherwise fadeControls(true) would return early
		// because alpha is still 255 from onCreateView or the controls are already shown.
		if (active) {
			backgroundAlpha = 0;
			controlsState = 0;
			if (backgroundView != null) {
				// Brings the drawable in line with the reset alpha of 0.
				backgroundView.getBackground().setAlpha(0);
			}
			fadeControls(true);
		}

		// These are set on every resume; a subclass that sets its own listeners must do so after
		// calling this.
		getVerticalGridView().setOnTouchInterceptListener(touchInterceptor);
		getVerticalGridView().setOnKeyInterceptListener(keyInterceptor);
	}

	@Override
	public final void onStart() {
		super.onStart();

		// Moves focus into the rows list when the fragment starts.
		getRowsFragment().getView().requestFocus();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	@Override
	public final void setAdapter(final ObjectAdapter newAdapter) {
		// Read before super.setAdapter replaces it, so the observer leaves the old adapter and is
		// registered only on the new one; a null on either side is skipped.
		final ObjectAdapter oldAdapter = getAdapter();

		if (oldAdapter != null) {
			oldAdapter.unregisterObserver(adapterObserver);
		}

		super.setAdapter(newAdapter);

		if (newAdapter != null) {
			newAdapter.registerObserver(adapterObserver);
		}
	}
}
