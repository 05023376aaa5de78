/*
 * Holds one shared TvHelper for the app, plus static helpers for themes and for collecting EPG
 * data of a single service. getInstance creates the instance with the first context and keeps weak
 * references to a context and to the MainActivityTV, so the helper does not keep them alive;
 * update replaces the context. getFavoriteServiceRefs builds the favorites cache lazily from the
 * bouquets, isFavorite reads it, and reset drops it after resetting the bouquets. The dialog
 * methods build the add and remove favorite dialogs and pass this helper to the listener objects
 * that handle the answer.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.background.DataHolder;
import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.epg2.EpgManager;
import app.locations.FavoritesSpinnerAdapter;
import app.logging.Logger2;
import app.model2.Bouquet;
import app.model2.Service2;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dvbc.tv.player.R;
import vlc.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public final class TvHelper {
	
	public static TvHelper instance;
	public ArrayList<String> favoriteServiceRefs;
	public WeakReference<Context> contextRef;
	public WeakReference<MainActivityTV> mainActivityRef;
	
	public TvHelper(final Context context) {
		if (context != null) {
			contextRef = new WeakReference<Context>(context); 
		}
    }
	
	/**
	 * Later calls keep the existing instance. A MainActivityTV context replaces mainActivityRef,
	 * and any other context is stored only if contextRef is still unset, as after a first call
	 * with null. Use update to switch contextRef.
	 */
	public static TvHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new TvHelper(context);
		}
		
		if (context instanceof MainActivityTV) {
			instance.mainActivityRef = new WeakReference<MainActivityTV>((MainActivityTV) context);
		}
		
		if (instance.contextRef == null) {
			instance.contextRef = new WeakReference<Context>(context); 
		}
		
		return instance;
	}
	
	/** Points the helper at the activity that now shows the app. */
	public void update(final Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	public static void applyLeanbackTheme(final Activity activity) {
		AppController.log("Setting settings theme " + ProfilePreferences.getInstanceFor(activity).getString2("theme_id", "blue"), false, false, false);
		
		// setTheme affects only views inflated afterwards, so this has effect only when called
		// before the activity sets its content view.
		activity.setTheme(TvHelper.getThemeResId(activity, true));
		
		AppController.getInstanceWithContext(activity).hideSystemUi(activity);
		AppController.getInstanceWithContext(activity).applyLanguage(activity);
	}
	
	/**
	 * Maps the theme_id preference to a pair of styles: leanback picks the LeanbackPreferences
	 * style, otherwise the Theme_ZenroTec_Leanback one. Example: "red" gives
	 * LeanbackPreferences_Red or Theme_ZenroTec_Leanback_Red. An unknown id or a null value falls
	 * back to the "blue" pair.
	 */
	public static int getThemeResId(final Context context, final boolean leanback) {
		final String theme = ProfilePreferences.getInstanceFor(context).getString2("theme_id", "blue");
		if (theme != null) {
			switch (theme) {
			case "blue":
				if (leanback) {
					return R.style.LeanbackPreferences;
				}
				return R.style.Theme_ZenroTec_Leanback;
			case "black":
				if (leanback) {
					return R.style.LeanbackPreferences_Black;
				}
				return R.style.Theme_ZenroTec_Leanback_Black;
			case "red":
				if (leanback) {
					return R.style.LeanbackPreferences_Red;
				}
				return R.style.Theme_ZenroTec_Leanback_Red;
			case "classic":
				if (leanback) {
					return R.style.LeanbackPreferences_Classic;
				}
				return R.style.Theme_ZenroTec_Leanback_Classic;
			case "indigo":
				if (leanback) {
					return R.style.LeanbackPreferences_Indigo;
				}
				return R.style.Theme_ZenroTec_Leanback_Indigo;
			case "brown":
				if (leanback) {
					return R.style.LeanbackPreferences_Brown;
				}
				return R.style.Theme_ZenroTec_Leanback_Brown;
			case "teal":
				if (leanback) {
					return R.style.LeanbackPreferences_Teal;
				}
				return R.style.Theme_ZenroTec_Leanback_Teal;
			case "pink":
				if (leanback) {
					return R.style.LeanbackPreferences_Pink;
				}
				return R.style.Theme_ZenroTec_Leanback_Pink;
			default:
				if (leanback) {
					return R.style.LeanbackPreferences;
				}
				return R.style.Theme_ZenroTec_Leanback;
		}
      } else {
        if (leanback) {
			return R.style.LeanbackPreferences;
		}
		return R.style.Theme_ZenroTec_Leanback;
      }
	}
	
	public static void applyTheme(final Activity activity) {
		AppController.log("Setting theme " + ProfilePreferences.getInstanceFor(activity).getString2("theme_id", "blue"), false, false, false);
		
		activity.setTheme(TvHelper.getThemeResId(activity, false));
		
		AppController.getInstanceWithContext(activity).hideSystemUi(activity);
	}
	
	/**
	 * Collects event data for one service by playing its stream through LibVLC with video turned
	 * off while EpgManager.extractLogCat runs. The finally block then stops and releases the
	 * player and LibVLC. Services whose path is already in retrievedServices are skipped, and
	 * stopped is reset to false even then. Errors are logged, not thrown.
	 */
	public static void updateEventListForService(final String serviceInfo, final Service2 service, final Context context) {
		AppController.log("Singleton: Start updating eventlist for " + serviceInfo, false, false, false);
		
		final EpgManager manager = EpgManager.getInstance(context);
		manager.stopped = false;
		
		if (manager.retrievedServices.contains(service.path)) {
			Logger2.log(new StringBuilder("Skipping service because already retrieved "), service.path, false, false, false);
		} else {
			Logger2.log(new StringBuilder("Get active event for service "), service.path, false, false, false);

			try {
				// The outer catch covers failures while creating LibVLC, the player, the stream
				// URL or the Media, before the inner finally block is reached.
				final LibVLC libVlc = new LibVLC(context, DeviceInfo.getVlcOptions());
				final MediaPlayer player = new MediaPlayer(libVlc);
				
				final String streamUrl = AppController.getInstanceWithContext(context).getStreamUrl(service.getServiceRef());		
				
				final Media m = new Media(libVlc, Uri.parse(streamUrl));
				try {
					m.setHWDecoderEnabled(true, false);
					m.addOption(":no-video");
					player.setMedia(m);
					m.release();
					player.play();
					
					manager.extractLogCat(15, service, true);
				} catch (final Exception e) {
					AppController.logException("Exception in updateEventListForService", e);
				} finally {
					player.stop();
					player.release();
					libVlc.release();
					AppController.log("Finished getting eventlist for service " + service.path, false, false, false);
				}
			} catch (final Exception e) {
				AppController.logException("ERROR in  updateEventListForService", e);
			}
		}
	}
	
	/**
	 * Builds the add-favorite dialog with a position spinner preselected at its last entry. OK
	 * goes to MultiActionClickListener with the spinner, activity and serviceRef, Cancel goes to
	 * DialogClickListener, and DialogFocusListener runs when the dialog shows. A failure in show()
	 * is logged rather than thrown.
	 */
	public void showAddFavoriteDialog(final Activity activity, final String serviceRef) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);

		final LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.fragment_dialog_favorite, null);
		builder.setView(dialogView);

		final Spinner spinnerOrder = (Spinner) dialogView.findViewById(R.id.spinner_position);
		spinnerOrder.setAdapter(new FavoritesSpinnerAdapter(activity, activity));
		spinnerOrder.setOnItemSelectedListener(new SpinnerSelectionListener(spinnerOrder));
		spinnerOrder.setSelection(spinnerOrder.getCount() - 1, true);

		builder.setTitle(R.string.fav_add_title);
		builder.setMessage(R.string.fav_add_msg);

		builder.setPositiveButton(R.string.ok, new MultiActionClickListener(this, spinnerOrder, activity, serviceRef, 0));
		builder.setNegativeButton(R.string.cancel, new DialogClickListener(this, 1));
		final AlertDialog alertDialog = builder.create();
		alertDialog.setOnShowListener(new DialogFocusListener(this, alertDialog, 0));

		try {
			alertDialog.show();
		} catch (final Exception e) {
			AppController.logException("Exception showing dialog", e);
		}
	}
	
	/**
	 * Built once from the bouquet with the id "Favoriten", then cached until reset. The list
	 * holds each service's path. contextRef must be set before the first call.
	 */
	public List<String> getFavoriteServiceRefs() {
		if (favoriteServiceRefs == null) {
			favoriteServiceRefs = new ArrayList<String>();
			
			final List<Bouquet> bouquets = AppController.getInstanceWithContext(contextRef.get()).getBouquets();
			for (final Bouquet bouquet : bouquets) {
				if ("Favoriten".equals(bouquet.id)) {
					bouquet.getServices();
					final List<Service2> services = bouquet.services;
					for (final Service2 service : services) {
						favoriteServiceRefs.add(service.path);
					}
				}
			}
		}
		
		return favoriteServiceRefs;
	}
	
	/**
	 * A linear scan of the cached list using equals, so a null serviceRef gives false; the first
	 * call builds the cache.
	 */
	public boolean isFavorite(final String serviceRef) {
		final List<String> serviceRefList = getFavoriteServiceRefs();
		for (final String s : serviceRefList) {
			if (s.equals(serviceRef)) {
				return true;
			}
		}
		
		return false;
	}
	
	public void showRemoveFavoriteDialog(final Activity activity, final String serviceRef) {
		// A yes/no message dialog with no neutral button; the DataHolder carries this helper, the
		// activity and the serviceRef to the code that handles the answer.
		MessageDialogFragment.showWithOptionalButtons(activity, R.string.fav_remove_title, R.string.fav_remove_msg, R.string.yes, null, R.string.no, new DataHolder(this, activity, serviceRef));
	}
	
	public void reset() {
		// Uses the registered main activity as context when there is one, else contextRef.
		// Clearing favoriteServiceRefs makes the next getFavoriteServiceRefs rebuild the list from
		// the reset bouquets.
		AppController.getInstanceWithContext(mainActivityRef != null ? mainActivityRef.get() : contextRef.get()).resetBouquets();
		favoriteServiceRefs = null;
	}
}
