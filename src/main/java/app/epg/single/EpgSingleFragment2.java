/*
 * Hosts the single-service EPG screen: onCreateView inflates the layout, registers this fragment
 * as a listener on AppController and builds the pager, and onDestroyView removes the listener.
 * propertyChange reacts to AppController events by rebuilding the pager, resetting, or posting a
 * BouquetRefreshTask to the UI thread. initViewPager stores the current service's position in the
 * bouquet into the static EpgSingleFragment.pageNumber before creating an EpgSingleFragment for
 * this fragment, so that value is shared by every instance. updatePicon shows the current
 * service's picon or hides the button.
 */
package app.epg.single;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import app.epg2.AppController;
import app.imports.DreamFragment;
import app.model2.EpgEvent2;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

public final class EpgSingleFragment2 extends DreamFragment implements
		PropertyChangeListener {

	/**
	 * The fragment's ViewPager, which will be used to provide the appearance of
	 * swiping between pages.
	 */
	public ViewPager viewPager;

	public View rootView;

	public static final int defaultMode = 0;

	/**
	 * Requires rootView to be inflated; without a bouquet it logs an error and returns before
	 * touching any view.
	 */
	public void initViewPager() {
		if (getBouquet() == null) {
			AppController.log("ERROR: FragmentEPGSingle bouquet is null", false, false, false);

			return;
		}

		viewPager = (ViewPager) rootView
				.findViewById(R.id.viewpager_single_epg);

			// pageNumber is static, so the last call from any instance sets it.
			EpgSingleFragment.pageNumber = getBouquet().indexOfService(getCurrentService());

			getBouquet();
			getCurrentService();
			new EpgSingleFragment(this);
	}

	public void updatePicon() {
		ImageButton picon = (ImageButton) rootView.findViewById(R.id.imageButtonPicon);
		// Picons show only while "check_usepicons" is on (default true); with no current service
		// an empty ref is passed, and a null bitmap hides the button.
		if (ProfilePreferences.getInstance().getBoolean2("check_usepicons", true)) {
			Bitmap piconImage = AppController.getInstanceWithContext(null).getPiconBitmap(getCurrentService() != null ? getCurrentService().getServiceRef() : "", false, true);

			if (piconImage != null) {
				picon.setVisibility(View.VISIBLE);
				picon.setImageBitmap(piconImage);

			} else {
				picon.setVisibility(View.GONE);
			}
		} else {
			picon.setVisibility(View.GONE);
		}
	}

	@Override
	public void refreshContent() {
	}

	@Override
	public View getRefreshContainer() {
		return rootView;
	}

	@Override
	public EpgEvent2 getTimerEvent() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered on each view creation and removed in onDestroyView, pairing each registration
		// with one removal.
		AppController.getInstanceWithContext(null).addListenerUnique(this);

		rootView = inflater.inflate(R.layout.fragment_epg_single, container, false);
		// Runs after inflation because initViewPager looks up views in rootView.
		initViewPager();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		AppController.getInstanceWithContext(null).removePropertyChangeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();

		// Clears firstDraw on the base class's title indicator on each start; onViewStateRestored
		// does the same after restoration.
		CustomTitlePageIndicator indicator = titleIndicator;
		if (indicator != null) {
			indicator.firstDraw = false;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		CustomTitlePageIndicator indicator = titleIndicator;
		if (indicator != null) {
			indicator.firstDraw = false;
		}
	}

	@Override
	public void updateView() {

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Data-available events rebuild the pager only when the new value equals the current
		// service.
		if ("EPG_SINGLE_DATA_AVAILABLE".equals(evt.getPropertyName())
			&& getCurrentService() != null
			&& getCurrentService().equals(evt.getNewValue())) {
			initViewPager();
		} else if ("VIEWSETTINGS_CHANGED".equals(evt.getPropertyName())) {
			initViewPager();
		} else if ("THEME_CHANGED".equals(evt.getPropertyName())) {
			// A theme change rebuilds the pager, clears the list helper's data and resets, in that
			// order.
			initViewPager();
			if (listHelper != null) {
				((EpgSingleFragment) listHelper).setData(null);
			}
			reset();
			if (getBouquet() != null) {
				String title = getBouquet().title;
			}
		} else if ("SPINNER_SERVICE_DATA_AVAILABLE".equals(evt
			.getPropertyName())) {
			if (getCurrentService() != null) {
				String path = getCurrentService().path;
			}
		} else if ("BOUQUET_DATA_AVAILABLE".equals(evt.getPropertyName())
			|| "BOUQUET_DATA_CHANGED".equals(evt.getPropertyName())) {
			// nothing to do
		} else if ("SPINNER_BQ_AVAILABLE".equals(evt.getPropertyName())) {
			if (getBouquet() != null) {
				String title = getBouquet().title;
			}
		} else if ("EPG_NOW_BOUQUET_SELECTED".equals(evt.getPropertyName())) {
			// Bouquet selections on the other screens reset this fragment.
			reset();
		} else if ("EPG_TIMELINE_BOUQUET_SELECTED".equals(evt.getPropertyName())) {
			reset();
		} else if ("EPG_MAGAZINE_BOUQUET_SELECTED".equals(evt
			.getPropertyName())) {
			reset();
		} else if ("EPG_STREAMZAP_BOUQUET_SELECTED".equals(evt
			.getPropertyName())) {
			reset();
		} else if ("CONTROL_BOUQUET_SELECTED".equals(evt.getPropertyName())) {
			reset();
		} else if ("EPG_SINGLE_BOUQUET_SELECTED".equals(evt.getPropertyName())) {
			if (getBouquet() != null) {
				String title = getBouquet().title;
			}
			// The own-screen bouquet selection rebuilds the pager instead of resetting.
			initViewPager();
		} else if ("EPG_SINGLE_SERVICE_SELECTED".equals(evt.getPropertyName())) {
			Objects.toString(evt.getNewValue());
			if (getCurrentService() != null) {
				String path = getCurrentService().path;
			}
			initViewPager();
			// The picon is updated after the pager, as the current service may have changed.
			updatePicon();
		} else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(evt.getPropertyName()))
		{
			// The clear and reset run through runOnUiThread, unlike the THEME_CHANGED branch,
			// which runs them inline and also rebuilds the pager.
			getActivity().runOnUiThread(new BouquetRefreshTask(this));
		}
	}
}
