/*
 * Dialog button handler that clears the stored cast-device lists from the current profile's
 * preferences. It reaches the activity through the fragment held by DeleteCastDevicesListener.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.ui.ProfilePreferences;

public final class DevicesResetClickListener implements DialogInterface.OnClickListener
{
	public final DeleteCastDevicesListener deleteCastDevicesListener;

	public DevicesResetClickListener(DeleteCastDevicesListener deleteCastDevicesListener)
	{
		this.deleteCastDevicesListener = deleteCastDevicesListener;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		ProfilePreferences.getInstanceFor(this.deleteCastDevicesListener.fragment.getActivity()).remove("DEVICES");
		ProfilePreferences.getInstanceFor(this.deleteCastDevicesListener.fragment.getActivity()).remove("DEVICES_INSTALLED");
		ProfilePreferences.getInstanceFor(this.deleteCastDevicesListener.fragment.getActivity()).remove("DEVICES_INSTALLED_NAMES");
	}
}
