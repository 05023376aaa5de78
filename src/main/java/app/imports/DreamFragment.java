/*
 * Base fragment for channel and EPG screens. It lazily resolves the active bouquet and service
 * from profile preferences and persists changes back through setBouquet and setService. It also
 * remembers list scroll positions in a process-wide static map keyed by view id and filter.
 * Subclasses provide refreshContent, getTimerEvent, getRefreshContainer and updateView.
 * showTimerEditor records the current screen on BaseActivity.activityStack, then replaces the
 * fragment container with a timer editor.
 */
package app.imports;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;
import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.epg.EpgFragment;
import app.epg.list.BaseListListener;
import app.epg.single.EpgSingleFragment;
import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.logging.Logger2;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.timers.BaseTimerFragment;
import app.timers.TimerEditFragment;
import app.timers.TimerItem;
import app.ui.BaseActivity;
import app.ui.ProfilePreferences;
import autotimer.AutoTimer;

public abstract class DreamFragment extends Fragment {
	/**
	 * Shared by all instances: the next getBouquet call on any instance reloads and clears it, so
	 * only that first caller sees the reload.
	 */
	public static boolean invalidateCache;

	public Bouquet bouquet;
	public Service2 currentService;

	/**
	 * Maps "viewId_key" strings to Integer positions, e.g. view id 12 with filter "all" gives key
	 * "12_all"; static, so it outlives individual fragment instances.
	 */
	public static final HashMap storedPositions = new HashMap<>();

	public CustomTitlePageIndicator titleIndicator;

	/**
	 * Returns -1 when no position was stored for that view and key.
	 */
	public static int getStoredPosition(final int viewId, final String key) {
		if (storedPositions.containsKey(viewId + "_" + key)) {
			return (Integer) storedPositions.get(viewId + "_" + key);
		}
		return -1;
	}

	/**
	 * Case-insensitively removes "Extended Cut" and the letters mp4, mkv, mov and avi, drops
	 * parentheses and dots, and turns underscores into spaces; null gives null. E.g. "Heat_2
	 * (Extended Cut).mp4" becomes "Heat_2 ().mp4", "Heat 2 .mp4", then "Heat 2 " with the trailing
	 * space kept.
	 */
	public static String cleanTitle(String title) {
		String ret = null;
		if (title != null) {
			ret = title.replaceAll("(?i)Extended Cut", "").replace("(", "")
					.replace(")", "").replace("_", " ").replaceAll("(?i)mp4", "")
					.replaceAll("(?i)mkv", "").replaceAll("(?i)mov", "")
					.replaceAll("(?i)avi", "").replace(".", "");
		}

		return ret;
	}
	
	/**
	 * full chooses between two search URL prefixes; the title is URL-encoded and any exception is
	 * swallowed.
	 */
	public static void openImdbSearch(final String title, final boolean full) {
		final String url = full ? "http://www.imdb.com/find?q="
				: "http://m.imdb.com/find?q=";
		try {
			// The intent is only built; it is never started
	        final Intent viewIntent = new Intent(
	                Intent.ACTION_VIEW, 
	                Uri.parse(url + DreamEpgConnection.urlEncode(title)));                     
	    } catch (Exception e) {
	    }		
	}

	public static void storePosition(final int viewId, final int position,
			final String key) {
		storedPositions.put(viewId + "_" + key, position);
	}

	/**
	 * Only a ListView or RecyclerView with a non-negative id is stored. ListView stores its first
	 * visible row, even a partly visible one. RecyclerView stores its first completely visible row
	 * and requires a LinearLayoutManager, or the cast throws. When no row is completely visible it
	 * stores -1, which reads back like "nothing stored".
	 */
	public static void savePosition(final View listView, final String key) {
		if (listView != null && listView.getId() >= 0
				&& listView instanceof ListView) {
			final ListView list = (ListView) listView;
			storePosition(listView.getId(), list.getFirstVisiblePosition(), key);
		} else if (listView != null && listView.getId() >= 0
				&& listView instanceof RecyclerView) {
			final RecyclerView recyclerView = (RecyclerView) listView;
			final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
					.getLayoutManager();
			final int firstVisibleItem = layoutManager
					.findFirstCompletelyVisibleItemPosition();
			storePosition(listView.getId(), firstVisibleItem, key);
		}
	}

	public BaseListListener listHelper;

	public abstract void refreshContent();

	/**
	 * Does nothing for a null event. If a timer already exists for the event, its timer entry is
	 * edited instead of the raw event.
	 */
	public final void showTimerEditor(final Activity activity,
			final boolean createNew, EpgEvent2 evt) {
		AppController.getInstanceWithContext(activity);
		
		if (evt != null) {
			try {
				final FragmentManager fragmentManager = activity
						.getFragmentManager();
				final FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();

				AppController.getInstanceWithContext(null);
				// Tablet layouts get TimerEditFragment; phones get the plain BaseTimerFragment.
				final BaseTimerFragment fragment = AppController.tabletLayout ? new TimerEditFragment()
						: new BaseTimerFragment();

				final TimerItem item = AppController
						.getInstanceWithContext(null).findTimerForEvent(evt);

				if (item != null) {
					evt = item.toTimerEntry();
				} else {
					AppController.log("Fallback because no timer event was found for: "+getBouquet().title, false, false, false);
				}
					
				BaseTimerFragment.editEvent = new EpgEvent2(evt);
				BaseTimerFragment.originalEvent = new EpgEvent2(evt);
				
				BaseTimerFragment.createNew = createNew;

				// Refresh failures are ignored so that opening the editor still proceeds.
				try {
					refreshContent();
				} catch (final Exception e1) {

				}					

				// Pushes the screen currently recorded as shown (this fragment when none is
				// recorded), then records the editor as current.
				if (BaseActivity.currentService == null) {
					BaseActivity.activityStack.add(this);
				} else {
					BaseActivity.activityStack.add(BaseActivity.currentService);
				}
				BaseActivity.currentService = fragment;

				AppController.log("Fragment replace with: "
						+ fragment.toString(), false, false, false);
				fragmentTransaction.replace(R.id.fragmentContainer, fragment,
						"FRAGMENT_TIMER_EDIT");

				// Without a back stack entry, Back would leave the activity instead of returning
				// from the editor.
				fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commit();

				// Action bar changes apply only to AppCompatActivity hosts and assume
				// getSupportActionBar returns non-null.
				if (activity instanceof AppCompatActivity) {
					((AppCompatActivity) activity).getSupportActionBar()
							.setDisplayHomeAsUpEnabled(false);
					((AppCompatActivity) activity).getSupportActionBar()
							.setDisplayShowHomeEnabled(false);

					if (createNew) {
						((AppCompatActivity) activity).getSupportActionBar()
								.setTitle(R.string.create_timer);

						// New timers start with the saved default movie location, applied only
						// when it is non-empty.
						final String location = ProfilePreferences.getInstance()
								.getString2("default_movie_location", "");
						if (location != null && location.length() > 0) {
							BaseTimerFragment.editEvent.setLocation(location);
						}
					} else {
						((AppCompatActivity) activity).getSupportActionBar()
								.setTitle(R.string.edit_timer);
					}

					activity.invalidateOptionsMenu();

					// On layouts with a detail pane, the pane is shrunk to 0x0 and the separator
					// hidden, so the editor has the full width.
					if (activity.findViewById(R.id.fragmentDetail) != null) {
						final FrameLayout contentFrame = (FrameLayout) activity
								.findViewById(R.id.fragmentDetail);
						if (contentFrame != null) {
							contentFrame.setLayoutParams(new LinearLayout.LayoutParams(
									0, 0));

							if (activity.findViewById(R.id.separatorview) != null) {
								activity.findViewById(R.id.separatorview)
										.setVisibility(View.GONE);
							}
						}
					}
				}
			} catch (final Exception e1) {
				// Any failure while switching fragments is logged, not rethrown.
				AppController.logException("ERROR: DreamFragment.showTimerEditor", e1);
			}
		}
	}
	
	public final Bouquet getBouquet() {
		// Reloads when nothing is cached or the shared flag is set. The cached service is dropped
		// too, since it was resolved against the previous bouquet. The stored "active_bq" id is
		// tried first, then the default bouquet.
		if ((bouquet == null) || invalidateCache) {
			currentService = null;
			invalidateCache = false;

			final String lastBq = ProfilePreferences.getInstanceFor(null).getString2("active_bq", "");
			
			bouquet = AppController.getInstanceWithContext(null).getBouquetById(lastBq);
			if (bouquet == null) {
				bouquet = AppController.getInstanceWithContext(null).getDefaultBouquet();
			}
		}

		return bouquet;
	}
	
	public final Service2 getCurrentService() {
		if (currentService == null) {
			// Looks the service up by bouquet title and the per-bouquet key "<id>_active_svc",
			// e.g. "fav_active_svc" for bouquet id "fav", or "X_active_svc" when there is no
			// bouquet. If nothing matches, it falls back to the bouquet's first service.
			currentService = AppController.getInstanceWithContext(null).findChannel(getBouquet() != null ? getBouquet().title : null, ProfilePreferences.getInstanceFor(null).getString2((getBouquet()!=null?getBouquet().id:"X")+"_active_svc", ""));

			if ((currentService == null) && (getBouquet() != null) && (getBouquet().getServices() != null) && (getBouquet().getServices().size() > 0)) {
				final Bouquet bq = getBouquet();
				bq.getServices();
				if (bq.services.size() > 0) {
					final Bouquet firstBq = getBouquet();
					firstBq.getServices();
					currentService = (Service2) firstBq.services.get(0);
				}
			}
		}
		return currentService;
	}

	public abstract EpgEvent2 getTimerEvent();

	public abstract View getRefreshContainer();

	public abstract void updateView();
	
	/**
	 * Default no-op hook for subclasses that react to loaded lists.
	 */
	public void onItemsLoaded(ArrayList<Service2> items, List<Bouquet> listBq, int pos) {
		
	}

	public final void showAutoTimerEditor(final AutoTimer timer,
			final boolean gotoFirst) {
		// Opening the editor always fails here, so only the error is reported
		AppController.log("ERROR: DreamFragment.showAutoTimerEditor",
				false, false, false);
	}

	public void showDetailEpgView(final Activity activity,
			final EpgEvent2 unchangedEvt, final View sender, final String title) {
		try {
			EpgFragment.selectedPosition = -1;
			android.support.v4.media.g_2.x(activity);
			// Always ends in the error path below
			throw new NullPointerException();
		} catch (final Exception e1) {
			Logger2.logException(e1, new StringBuilder("ERROR: DreamFragment.showDetailEPGView "),
					false, false, false);
		}
	}

	/**
	 * Clears only this instance's cache, so the next getBouquet and getCurrentService calls reload
	 * from preferences; invalidateCache instead affects whichever instance reads it first.
	 */
	public final void reset() {
		bouquet = null;
		currentService = null;
	}

	/**
	 * Each position is keyed by the list holder's filter, so one view keeps separate positions per
	 * filter.
	 */
	public void saveCurrentPosition() {
		if ((listHelper != null) && listHelper.getListHolder() != null
				&& listHelper.getListHolder().getListView() != null) {
			savePosition(listHelper.getListHolder().getListView(), listHelper.getListHolder().getFilter());
		}
	}

	@Override
	public void onDestroyView() {
		// Position is saved before listHelper.release(), because the helper's views are read here.
		if ((listHelper != null) && listHelper.getContentView() != null
				&& listHelper.getListHolder() != null) {
			savePosition(listHelper.getContentView(), listHelper.getListHolder().getFilter());
		}

		if (listHelper != null) {
			listHelper.release();
		}

		super.onDestroyView();
	}

	/**
	 * Bouquet must be non-null, since its id is persisted. The cached service is left as is, so a
	 * caller switching bouquets should also call setService or reset.
	 */
	public final void setBouquet(final Bouquet bouquet) {
		this.bouquet = bouquet;
		final ProfilePreferences prefs = ProfilePreferences
				.getInstanceFor(null);
		prefs.putString("active_bq", bouquet.id);
	}

	/**
	 * Null removes the stored service key; either way the key uses getBouquet(), which may first
	 * reload the bouquet if the cache was invalidated.
	 */
	public final void setService(Service2 svc) {
		currentService = svc;
		if (svc == null) {
			ProfilePreferences.getInstanceFor(null).remove(
					getBouquet().id + "_active_svc");
		} else {
			svc.getServiceRef();
			ProfilePreferences.getInstanceFor(null).putString(
					getBouquet().id + "_active_svc", svc.getServiceRef());
		}
	}

	public final void setTitleIndicator(final CustomTitlePageIndicator pannel) {
		titleIndicator = pannel;

		AppController.getInstanceWithContext(null);
		// Tablet mode is chosen for screens of 7 inches or more.
		pannel.setTablet(AppController.getScreenSizeInch(null) >= 7.0);
	}

	public final void showSingleEpgView(final Activity activity,
			final Bouquet bouquet) {
		try {
			AppController.getInstanceWithContext(activity);
			// Premium mode clears the previous multi-selection before this fragment is pushed onto
			// activityStack.
			if (AppController.isPremiumMode()) {
				EpgSingleFragment.selectedItems.clear();
			}

			BaseActivity.activityStack.add(this);

			android.support.v4.media.g_2.x(activity);

			AppController.getInstanceWithContext(null);
			// Always ends in the error path below
			throw new NullPointerException();
		} catch (final Exception e1) {
			Logger2.logException(e1, new StringBuilder("ERROR: DreamFragment.showSingleEPGView: "),
					false, false, false);
		}
	}
}
