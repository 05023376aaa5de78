/*
 * Recording settings screen that also reacts to the write-permission outcome. It registers itself
 * as a property change listener on AppController when its view is created and unregisters when the
 * view is destroyed. A true "PERMISSION_WRITE_RESULT", posted by SettingsRecordActivity, makes the
 * RecordingSettingsFragment root refresh its "timeshift_location" directory preference.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.prefs.RecordingSettingsFragment;
import app.prefs.SettingsBaseFragment;

import app.epg2.AppController;

public class SettingsRecordFragment extends SettingsBaseFragment implements PropertyChangeListener
{

	/**
	 * Request code 0; SettingsRecordActivity.onRequestPermissionsResult handles only this value,
	 * in its case 0.
	 */
	public static final int	PERMISSION_REQUEST_CODE;

	static
	{
		PERMISSION_REQUEST_CODE = 0;
	}

	@Override
	public final PreferenceFragment createRootFragment()
	{
		return new RecordingSettingsFragment();
	}

	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_record;
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		Activity activity = this.getActivity();
		// Falls back to the static main activity when detached, so AppController still gets a
		// context; onDestroyView uses the same fallback so the same listener is removed.
		if (activity == null)
			activity = TVVideoActivity.mainActivity;
		AppController.getInstanceWithContext(activity).addListenerUnique(this);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public final void onDestroyView()
	{
		Activity activity = this.getActivity();
		if (activity == null)
			activity = TVVideoActivity.mainActivity;
		AppController.getInstanceWithContext(activity).removePropertyChangeListener(this);

		super.onDestroyView();
	}

	@Override
	public final void onPreferenceStartInitialScreen()
	{
		super.onPreferenceStartInitialScreen();
	}

	@Override
	public final void propertyChange(final PropertyChangeEvent evt)
	{
		// A false result is ignored; only a granted permission triggers the refresh.
		if ("PERMISSION_WRITE_RESULT".equals(evt.getPropertyName()) && (Boolean) evt.getNewValue())
		{
			// The cast matches the type createRootFragment returns.
			final RecordingSettingsFragment sub = (RecordingSettingsFragment) this.preferenceFragment;
			sub.refreshDirPreference("timeshift_location", true);
		}
	}
}
