/*
 * Handles two system broadcasts. After boot it starts WebService unless it is already running or
 * "webservice_enabled" (default true) is off. If "autostart_boot" (default false) is set, it also
 * launches MainActivityTV. It then runs TimerHelper.checkUpdateResumed. After an app package
 * replacement only that timer check runs, and any other action does nothing.
 */
package de.zenrotec.dreamepg;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.epg2.AppController;
import app.logging.Logger2;
import app.ui.ProfilePreferences;
import app.ui.TimerHelper;

import java.util.List;

public class StartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) { //$NON-NLS-1$

    		AppController.getInstanceWithContext(context);
    		if (!isServiceRunning(context, WebService.class.getName()) && ProfilePreferences.getInstanceFor(context).getBoolean2("webservice_enabled", true)) { //$NON-NLS-1$
    			AppController.log("Starting service after boot", false, false, false); //$NON-NLS-1$
    			// From Android 8 (O), a background receiver must use startForegroundService, and
    			// the started service then has to call startForeground promptly.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    				ContextCompat.startForegroundService(context, new Intent(context, WebService.class));
    				
    			} else {
    				context.startService(new Intent(context, WebService.class));
    			}
    		}

            AppController.log("Startreceiver: Boot completed", false, false, false); //$NON-NLS-1$
         
            // Start main activity
            if (ProfilePreferences.getInstanceFor(context).getBoolean2("autostart_boot", false)) { //$NON-NLS-1$
	            try {
	            	AppController.log("Starting leanback", false, false, false); //$NON-NLS-1$
	            	
	    			Intent i = null;
	    			i = new Intent(context, MainActivityTV.class);
	                
	                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver
	                // context, which has no task.
	                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                context.startActivity(i);            	
	            } catch (Exception e) {
	            	Logger2.logException(e, new StringBuilder("Failed starting activity: "), false, false, false); //$NON-NLS-1$
	            }
            }
            TimerHelper helper = TimerHelper.getInstance();
            helper.checkUpdateResumed(context);
        }
        
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
    		AppController.getInstanceWithContext(context);
            AppController.log("Startreceiver: Package replaced", false, false, false); //$NON-NLS-1$
            TimerHelper helper = TimerHelper.getInstance();
            helper.checkUpdateResumed(context);
        }
	}
	
	/**
	 * Check if service is running.
	 */
	public static boolean isServiceRunning(Context context, String serviceName){
		boolean isRunning = false;
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
			// On Android 8 and later this returns only the caller's own services, which is enough
			// for WebService; any exception leaves the result false.
			List <ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);  
			for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {  
				// Compares fully qualified class names; the loop does not break, and a match keeps
				// the result true.
				if (serviceName.equals(runningServiceInfo.service.getClassName())){  
					isRunning = true;  
				}  
			}
		} catch (Exception e) {
		}
		return isRunning;
	}    
}
