/*
 * Routes each click on an item of the leanback main screen to an action, chosen by the item's
 * runtime type: HbbTV portal entries, file entries, EPG events and menu items. EPG events are
 * routed by their tag string to the timeline, the channel list, a recordings refresh, the movie
 * list or in-place folder navigation. Untagged events open a details overlay or a player, after an
 * access check based on g_2.B(). Menu items are routed by their key to activities, dialogs,
 * background tasks, or rebuilding of the row at the fragment's selected position. Many branches
 * first write static fields on other classes (selected bouquet, browse query, pending keys, player
 * event) and only then open the screen that reads them, so that order must be kept.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.media.g_2;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.locations.DataCursorMapper;
import app.locations.EpgRowAdapter;
import app.locations.MovieCursorAdapter;
import billing.BillingManager;
import app.epg2.AppController;
import app.dialogs.ImportProgressDialog;
import app.dialogs.ManagePathsDialog;
import app.dialogs.PasswordDialog;
import app.dialogs.PremiumDialog;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.FileInfo;
import app.model2.HbbtvEntry;
import app.model2.MenuItem2;
import app.task.LicenseTask;
import app.task.PowerCommandTask;
import app.task.RecordingsUpdateTask;
import app.task.SimpleTask;
import app.task.StringTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.timers.TimerItem;
import app.dialog.BasePlayerActivity;
import app.dialog.MessageDialogFragment;
import app.logging.Logger2;

import de.zenrotec.dreamepg.AboutActivity;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.leanback.CardPresenter2;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamepg.leanback.MainBrowseFragment;
import de.zenrotec.dreamepg.settings.SettingsAudioActivity;
import de.zenrotec.dreamepg.settings.SettingsDecoderActivity;
import de.zenrotec.dreamepg.settings.SettingsMoreActivity;
import de.zenrotec.dreamepg.settings.SettingsPiconsActivity;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.settings.SettingsViewActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only the fragment. Every branch reaches its activity, fragment manager, resources and rows
 * adapter through it. Fragment.getActivity() returns null once a fragment is detached, so clicks
 * are expected only while the fragment is attached.
 */
public final class MainItemClickListener
       implements OnItemViewClickedListener
    {
       
      /**
       * Main fragment the clicks act on
       */
      public final MainFragmentTV fragment;
       
       
       /**
        * Constructor
        * 
        * @param f Main fragment
        */
      public MainItemClickListener(MainFragmentTV f) { fragment = f; }
       
       
      /**
       * Tests iData with instanceof in a fixed order (HbbtvEntry, FileInfo, EpgEvent2, MenuItem2)
       * and runs at most one branch, so data of any other type does nothing. Of the four
       * parameters only iData and iRow are read; the two view holders are not.
       */
      @Override
      public final void onItemClicked

      (Presenter.ViewHolder iPresenterVH, Object iData,
      RowPresenter.ViewHolder iRPV_H, Row iRow
      )
      {
         // row is read in two places only: the REFRESH# branch casts it to ListRow to reach its
         // MovieCursorAdapter, and the external-player path passes its header name to
         // TVVideoActivity.startPlayer.
         Row row = (Row) iRow;
          
         // HbbTV portal
         if(iData instanceof HbbtvEntry)
         {
            // The marketplace is shown only if all three hold: g_2.B() is false, the title is not
            // exactly "ARD Portal", and it does not contain "EPG". When g_2.B() is false, title
            // must not be null, because contains is called on it whenever the title is not "ARD
            // Portal".
            HbbtvEntry hbbtvEntry = ((HbbtvEntry) iData);
            
            // Only the free portals are accessible without premium
            if(!g_2.B()
             && !"ARD Portal".equals(hbbtvEntry.title)
             && !hbbtvEntry.title.contains("EPG")
             )
            {
               // ... show marketplace
               Activity context = fragment.getActivity(); 
               // Opens MainActivityTV with the action "BUY". The untagged EPG event branch uses
               // the same intent when access is denied.
               Intent intent = new Intent(context, MainActivityTV.class);
               intent.setAction("BUY");
               fragment.startActivity(intent);
             }
              
            else
            {
               Activity context = fragment.getActivity(); 
               // All three extras are strings, not booleans, so HbbTVActivity must read them as
               // string extras. Example: html true and isExperimental() false give hbbtv_html
               // "TRUE" and hbbtv_exp "FALSE". The negated test on isExperimental still yields
               // "TRUE" for experimental entries.
               Intent intent = new Intent(context, HbbTVActivity.class);
               intent.putExtra("hbbtv_url", hbbtvEntry.url);
               intent.putExtra("hbbtv_html", hbbtvEntry.html ? "TRUE" : "FALSE");
               intent.putExtra("hbbtv_exp", !hbbtvEntry.isExperimental() ? "FALSE" : "TRUE");
               fragment.startActivity(intent);
            }
          }
          
         // File entry: shown as event details
         else if(iData instanceof FileInfo)
          {  
            FileInfo info = (FileInfo) iData;
            
            // A new EpgEvent2 is built from the FileInfo so the file can use the same details
            // overlay as an event. Title and filePath are always copied. The name is copied only
            // when it is non-null, so a null name leaves the event's own default.
            EpgEvent2 current = new EpgEvent2(); 
            current.setTitle(info.title);
            current.filePath = info.path;
            if(info.name != null)
            { current.setName(info.name); }
            
            // The boolean arguments are positional flags that FragmentNavigator interprets. The
            // original FileInfo is passed next to the synthetic event, so the overlay gets both.
            FragmentNavigator.getInstance().showDetailsOverlayFull

             (fragment.getActivity(), R.id.main_frame, current,
             true,
             false,
             false,
             false,
             info,
             false,
             true
             );
          }
          // Epg event data
         else if(iData instanceof EpgEvent2)
          {
            // Each tag is compared as "X".equals(getTag()), so a null or unknown tag skips all
            // tagged branches. Such events reach the final else, which treats them as a playable
            // movie or channel and applies the access check.
            EpgEvent2 currentEvent = ((EpgEvent2) iData);
            
             if("TIMELINE#".equals(currentEvent.getTag()))
             { 
               // Bouquet names arrive with apostrophes encoded as "#quote#" and are decoded before
               // the lookup; for example "Kid#quote#s" becomes "Kid's". The result is stored in
               // the static DreamTimelineTVView.selectedBouquet, which the timeline reads once it
               // starts, and it may be null if no name matches.
               DreamTimelineTVView.selectedBouquet = 
                AppController.getInstanceWithContext(fragment.getActivity()).getBouquetByName
                ( currentEvent.bouquet.replace("#quote#", "'")
                );
               AppController.log("Selected bouqet " + DreamTimelineTVView.selectedBouquet, 
                false, false, false);
               
               // needsReload and the controller's activity reference are set before
               // TimelineActivity is started, so both are in place when it opens. The
               // WeakReference does not keep the activity from being garbage collected.
               DreamTimelineTVView.needsReload = true;
               AppController controller = AppController.getInstanceWithContext(fragment.getActivity());
               controller.activityReference = new WeakReference<>(fragment.getActivity());
               
               Activity context = fragment.getActivity(); 
               Intent intent = new Intent(context, TimelineActivity.class);
               fragment.getActivity().startActivity(intent);
             }

             else if("CHANNELLIST#".equals(currentEvent.getTag()))
             {
               // Same decoding and lookup as the TIMELINE# branch. The result is left in the
               // static selectedBouquet, where other screens read it afterwards.
               DreamTimelineTVView.selectedBouquet =
                AppController.getInstanceWithContext(fragment.getActivity()).getBouquetByName
                ( currentEvent.bouquet.replace("#quote#", "'")
                );
               
               // Both ChannelListFragment statics are reset before the list is shown: forceUpdate
               // becomes true and savedPosition becomes null.
               ChannelListFragment.forceUpdate = true;
               ChannelListFragment.savedPosition = null;
              
               // The container id is read back from the R.id.main_frame view, so that view must
               // exist in the activity or getId() throws. The title argument is null when no
               // bouquet matched the decoded name.
               FragmentNavigator.getInstance().showChannelListQuiet
                ( fragment.getActivity(),
                (
                  fragment.getActivity().findViewById(R.id.main_frame)
                ).getId(),
                DreamTimelineTVView.selectedBouquet != null ?
               
                  DreamTimelineTVView.selectedBouquet.getTitle() : null
                );
             }
             
             else if("REFRESH#".equals(currentEvent.getTag()))
             {
               // Three tasks are queued in this order: start notification, recordings update, stop
               // notification. If the TaskManager runs them in queue order, the notifications
               // surround the update. Appending new Date().getTime() gives each click its own task
               // names, so repeated refreshes do not share a name.
               TaskManager.getInstanceForActivity(fragment.getActivity()).addTask
               ( new StringTask
                ( "Start Notification " + new Date().getTime(),
                   fragment.getActivity().getString(R.string.update_recordings)
                ) 
               );

               // Requires the clicked row to be a ListRow backed by a MovieCursorAdapter; any
               // other adapter throws ClassCastException here. The key goes into the static
               // pendingKeys set, and items 0 and 1 (range start 0, count 2) are redrawn at once
               // so their cards can reflect the pending state.
               MovieCursorAdapter dataAdapter = (MovieCursorAdapter)
                ( (ListRow) row
                ).getAdapter();
               // Mark the key as refreshing and redraw the first items
               MovieCursorAdapter.pendingKeys.add
                (currentEvent.getKey()
                );
               dataAdapter.notifyItemRangeChanged(0, 2);
               
               // Updates only the recordings under this event's key; the PROFILE menu branch
               // passes an empty key with the first flag true instead. The two booleans are
               // positional flags of RecordingsUpdateTask.
               TaskManager.getInstanceForActivity(fragment.getActivity()).addTask
               ( new RecordingsUpdateTask
                (TaskPriority.NORMAL, "Movie Update", 
                currentEvent.getKey(), false, true
                )
               );
               
               TaskManager.getInstanceForActivity(fragment.getActivity()).addTask
               ( new SimpleTask
                ( "Stop Notification " + new Date().getTime()
                )
               );
             }
            else if("LIST#".equals(currentEvent.getTag())
            ) 
             {  
               // The static query is set before the movie list is shown, so the new list reads
               // this event's key. The container id is resolved from the R.id.main_frame view, as
               // in the channel list branch.
               MainBrowseFragment.query = currentEvent.getKey();
               FragmentNavigator.getInstance().showMovieList
               (fragment.getActivity(),
                fragment.getActivity().findViewById
                ( R.id.main_frame
                ).getId()
               );
             }

            // Open a sub folder in the current row
             else if("FOLDER_SUBDIR#".equals(currentEvent.getTag()))
             {
               // Opens a sub folder in place. The folder path becomes the static query and is
               // added to the fragment's location paths. The row at the selected position is
               // replaced by one with a new MovieCursorAdapter for that path, and the existing
               // presenter is reused so the cards look the same. The selected position must point
               // to a ListRow whose adapter is a MovieCursorAdapter, or the casts throw.
               MainBrowseFragment.query = currentEvent.getFolderPath();
               MainFragmentTV.getLocationPaths(fragment).add(currentEvent.getFolderPath());
               
               int position = fragment.getSelectedPosition();
               ListRow listRow = (ListRow)
                ( MainFragmentTV.getRowsAdapter(fragment)
                ).get(position);
               
               MovieCursorAdapter dataAdapter = (MovieCursorAdapter)
                (listRow.getAdapter()
                );
               
               // The adapter is built with flags (true, true), as in FOLDER_MENU and FOLDER_BACK.
               // FOLDER_CLOSE and unlocked location rows pass (true, false).
               MovieCursorAdapter dataAdapterSubDir = new MovieCursorAdapter
               ( dataAdapter.getPresenter(),
               currentEvent.getFolderPath(),
               fragment.getActivity(),
               true, true
               );
      
               // Recreate new corresponding row!
               MainFragmentTV.getRowsAdapter(fragment).remove
               (listRow
               );
               // The header object is changed after the old row is removed and is then shared by
               // the new ListRow. The new row therefore shows the folder's resolved name as its
               // description.
               listRow.getHeaderItem().setDescription
               ( ListNameResolver.getInstance().resolveName
               ( fragment.getActivity(),
               currentEvent.getFolderPath()
               )
               );
               
               MainFragmentTV.getRowsAdapter(fragment).add
               ( position,
               new ListRow(listRow.getHeaderItem(), dataAdapterSubDir)
               );
             }
              
            else if("FOLDER_MENU#".equals(currentEvent.getTag()))
             {
               // Same in-place row replacement as FOLDER_SUBDIR, but driven by the event key
               // instead of a folder path. The location paths and the header description are left
               // unchanged.
               MainBrowseFragment.query = currentEvent.getKey();

               int position = fragment.getSelectedPosition();
               ListRow listRow = (ListRow)
                ( MainFragmentTV.getRowsAdapter(fragment)
                ).get(position);
               
               MovieCursorAdapter dataAdapter = (MovieCursorAdapter)
                (listRow.getAdapter()
                );
               
               MovieCursorAdapter dataAdapterSubDir = new MovieCursorAdapter
               ( dataAdapter.getPresenter(),
               currentEvent.getKey(),
               fragment.getActivity(),
               true, true
               );
               
               MainFragmentTV.getRowsAdapter(fragment).remove
               (listRow
               );
               MainFragmentTV.getRowsAdapter(fragment).add
               ( position,
               new ListRow(listRow.getHeaderItem(), dataAdapterSubDir)
               );
            }

            // Go back to the parent folder in the current row
             else if("FOLDER_BACK#".equals(currentEvent.getTag()))
             {
               // Goes back to the parent folder using the folder path the event carries, with the
               // same replacement and description update as FOLDER_SUBDIR. Unlike FOLDER_SUBDIR it
               // does not touch the fragment's location paths.
               MainBrowseFragment.query = currentEvent.getFolderPath();

               int position = fragment.getSelectedPosition();
               ListRow listRow = (ListRow)
                ( MainFragmentTV.getRowsAdapter(fragment)
                ).get(position);
               
               
               MovieCursorAdapter dataAdapter = (MovieCursorAdapter)
                (listRow.getAdapter()
                );
               
               MovieCursorAdapter dataAdapterSubDir = new MovieCursorAdapter
               ( dataAdapter.getPresenter(),
               currentEvent.getFolderPath(),
               fragment.getActivity(),
               true, true
               );
               
               MainFragmentTV.getRowsAdapter(fragment).remove
               (listRow
               );
               listRow.getHeaderItem().setDescription
               ( ListNameResolver.getInstance().resolveName
               ( fragment.getActivity(),
               currentEvent.getFolderPath()
               )
               );
               
               MainFragmentTV.getRowsAdapter(fragment).add
               ( position,
               new ListRow(listRow.getHeaderItem(), dataAdapterSubDir)
               );
             }
              
            else if("FOLDER_CLOSE#".equals(currentEvent.getTag()))
             {
               // Rebuilds the row for the event key with the last adapter flag false, unlike the
               // other folder branches. The header is reused without a new description.
               MainBrowseFragment.query = currentEvent.getKey();

               int position = fragment.getSelectedPosition();
               ListRow listRow = (ListRow)
                ( MainFragmentTV.getRowsAdapter(fragment)
                ).get(position);
               
               MovieCursorAdapter dataAdapter = (MovieCursorAdapter)
                (listRow.getAdapter()
                );
               
               MovieCursorAdapter dataAdapterSubDir = new MovieCursorAdapter
               ( dataAdapter.getPresenter(),
               currentEvent.getKey(),
               fragment.getActivity(),
               true, false
               );
               
               MainFragmentTV.getRowsAdapter(fragment).remove
               (listRow
               );
               MainFragmentTV.getRowsAdapter(fragment).add
               ( position,
               new ListRow(listRow.getHeaderItem(), dataAdapterSubDir)
               );
             }
             else
             {
               // The full path is read before the access check. Only when access is granted is it
               // cut down to its directory part and stored as the browse query.
               String path = currentEvent.getPath();
               
               // Without premium only unlocked movies or channels are accessible
               boolean accessPermission = g_2.B();
               // Without the first check, access depends on where the item came from. Movies need
               // their file in the loaded files. Channels need "bouquet_serviceRef" in the row
               // adapter's listeners.
               if(!accessPermission)
               {  
                  if(currentEvent.isMovie())
                  {
                     // Movies pass if their file is among MovieCursorAdapter.loadedFiles. Channels
                     // pass if the key "bouquet_serviceRef" is in EpgRowAdapter.listeners; for
                     // example bouquet "Favourites" and service ref "ref1" give "Favourites_ref1".
                     // A null bouquet yields "null_" followed by the ref, because string
                     // concatenation does not throw.
                     accessPermission = MovieCursorAdapter.loadedFiles.contains
                     ( currentEvent.file
                     );
                   }
               
                  else 
                  {
                     accessPermission =
                      EpgRowAdapter.listeners.contains
                     ( currentEvent.bouquet + "_" + 
                     currentEvent.getServiceRef()
                     );
                   }
                }
               
               if(!accessPermission)
               {
                 // ... show marketplace
                 Activity context = fragment.getActivity(); 
                 // Denied access leads to the same BUY intent on MainActivityTV as a locked HbbTV
                 // portal. No player or overlay is opened.
                 Intent intent = new Intent(context, MainActivityTV.class);
                 intent.setAction("BUY");
                 fragment.startActivity(intent);
               }
                
               else
               {  
                  // Keep only the directory part of the path
                  if(path != null
                  && path.contains("/")
                  )
                  { path = path.substring(0, path.lastIndexOf("/") + 1); }
                   
                  // The query keeps everything up to and including the last slash; for example
                  // "/hdd/movie/a.ts" becomes "/hdd/movie/". A path without a slash is kept whole,
                  // and a null path is stored as null.
                  MainBrowseFragment.query = path;

                  // Movies open the details overlay without playback when "movie_direct" is true;
                  // it is read with true as the third argument. Channels, and movies when that
                  // setting reads false, go to the player choice below.
                  if(currentEvent.isMovie()
                  && Logger2.getBooleanFor(fragment, "movie_direct", true)
                  ) 
                  { 
                     // This overlay call passes false as the second flag. The internal-player path
                     // below passes true in that position, which is the only difference between
                     // the two calls.
                     FragmentNavigator.getInstance().showDetailsOverlayWithOptions

                      ( fragment.getActivity(), R.id.main_frame
                      , currentEvent,
                      true,
                      false,
                      false               
                      );
                   }

                  else 
                  {
                     // The player comes from TVVideoActivity for this event, and the profile's
                     // "global_player" setting can override it. A null player, "SOFTWARE" or "EXO"
                     // always goes to the external start below, whatever the global setting says.
                     String player = TVVideoActivity.getPlayerPackage
                      ( fragment.getActivity(),
                        currentEvent
                      );
                     // A missing setting is read as null.
                     String globalPlayer =
                     
                     ProfilePreferences.getInstanceFor(fragment.getActivity()).getString2
                     ( "global_player", null
                     );
                     
                     // Internal player only if neither the stream nor the global setting picks another one
                     if(player != null
                     && !player.equals("SOFTWARE")
                     && !player.equals("EXO")
                     && (globalPlayer == null
                     || globalPlayer.length() == 0
                     || "Internal".equals(globalPlayer)
                     || "EXO".equals(globalPlayer))
                     )
                     {
                        // The static event and bouquet reference are set before the overlay opens
                        // so the player it starts can read them. Unlike the tagged branches, the
                        // bouquet is looked up by the event's service reference, not by a decoded
                        // name.
                        TVVideoActivity.currentEvent = currentEvent;
                        DreamTimelineTVView.selectedBouquet =
                         AppController.getInstanceWithContext(fragment.getActivity()).getBouquetByName
                        ( currentEvent.getServiceRef()
                        );
                        // If no bouquet matches the service reference, a null reference is passed.
                        TVVideoActivity.bouquetRef = DreamTimelineTVView.selectedBouquet != null ?
                         DreamTimelineTVView.selectedBouquet.toString() : null;
                        
                        FragmentNavigator.getInstance().showDetailsOverlayWithOptions

                         ( fragment.getActivity(), R.id.main_frame
                         , currentEvent,
                         true,
                         true,
                         false               
                         );             
                      }
                        
                     else
                     { 
                        // Passes the clicked row's header name as a label and the chosen player,
                        // which may be null, "SOFTWARE" or "EXO". The static currentEvent and
                        // bouquetRef are not updated on this path.
                        TVVideoActivity.startPlayer
                        (fragment.getActivity(), currentEvent,
                        row.getHeaderItem().getName(),
                        player
                        );
                      }         
                   }
                }
             }
           }
          
          else if(iData instanceof MenuItem2)
           {
             // Exact keys are compared as "X".equals(...), so a null key matches none of them. The
             // prefix branches further down test for null explicitly before calling toUpperCase.
             // The ABOUT check reads the key field directly; every later check goes through
             // getKey().
             MenuItem2 menuItem = (MenuItem2) iData;
             
             Activity currentActivity = fragment.getActivity();
             
             if("ABOUT".equals(menuItem.key))
              {
                Intent intent = new Intent(currentActivity, AboutActivity.class);
                fragment.startActivity(intent);
             }
             
             else if("NEWPROFILE".equals(menuItem.getKey()))
             {
               // The PremiumDialog is shown only when g_2.B() is false; otherwise this click has
               // no effect here. Exceptions from show(), such as a fragment-manager state error,
               // are swallowed, so a failed dialog shows nothing.
               if(!g_2.B())
               {
                  PremiumDialog premium = new PremiumDialog();
                  premium.setHostActivity(fragment.getActivity());
                  try
                  { premium.show(fragment.getFragmentManager(), "fragment_buy_dialog"); }
                  catch(Exception e) {;}
               }
             }
             
             else if("PROFILE".equals(menuItem.getKey()))
             {
                // The profile is chosen by the item's display name, not its key. Steps run in
                // order: activate the profile, show a toast, reload locations, queue a movie
                // update over all locations (empty key, first flag true), reset bouquets, and
                // restart. The restart comes last so the earlier steps run before the app is
                // restarted.
                String profile = menuItem.getName();
                
                ProfilePreferences.getInstanceFor(currentActivity).setActiveProfileByName(profile);

                AppController.getInstanceWithContext(fragment.getActivity()).showStyledToast
                ( fragment.getActivity(), Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, 
                fragment.getString(R.string.profile_selected) + " " + profile
                );

                AppController.getInstanceWithContext(currentActivity).reloadLocations(true);

                // Update movies from all locations.
                TaskManager.getInstanceForActivity
                (fragment.getActivity()).addTask
                ( new RecordingsUpdateTask
                (TaskPriority.NORMAL, "Movie Update",
                "", true, true
                )
                );
                    
                AppController.getInstanceWithContext(currentActivity).resetBouquets();
                    
                MainFragmentTV.restartApp(fragment.getActivity());   
              }
              
             else if("EDITPROFILE".equals(menuItem.getKey()))
             {
                MainFragmentTV.showEditProfileDialog(fragment);
              }
              
             else if("DELETEPROFILE".equals(menuItem.getKey()))
             {
               MainFragmentTV.showDeleteProfileDialog(fragment);
             }
              
             else if("PLAY_RECORDING".equals(menuItem.getKey()))
             {
               // Find the first running timer
               List<TimerItem> timers = AppController.getInstanceWithContext(fragment.getActivity()).getPendingTimers();
               // Only the first timer for which isRunning() is true is handled, because the loop
               // breaks after it whether or not playback starts. If no timer is running, nothing
               // happens.
               for(TimerItem timerItem : timers)
                { 
                  if(timerItem.isRunning())
                   {       
                     // The movie query is fixed to "/hdd/movie/" and scoped to the active profile.
                     // The cursor is closed in finally even if mapping or playback throws.
                     Cursor cursor = AppController.getInstanceWithContext(fragment.getActivity())
                      .getDataLoader().queryMovies
                      ( "/hdd/movie/", 3,
                      ProfilePreferences.getInstanceFor(fragment.getActivity()).getActiveProfileIfOther(), false
                      );
                     
                     try
                     {
                        // Only the cursor's first row is checked. It is played only if its
                        // recording id equals the running timer's label; otherwise nothing starts,
                        // even when later rows might match.
                        cursor.moveToFirst();
                          
                        // Play the first movie if it belongs to the running timer
                        if(!cursor.isAfterLast())
                        {   
                           EpgEvent2 recording = DataCursorMapper.mapEpgEvent
                           (cursor 
                           );
                           
                           String recordLabel = recording.getRecordingId();
                           String timerLabel = timerItem.getLabel();
                           
                           if(recordLabel.equals(timerLabel))
                           {
                              TVVideoActivity.startPlayer
                              (fragment.getActivity(), recording, null, null);
                           }
                        }
                    }
                    finally
                    { cursor.close(); }
                    
                    break;
                  }
               }
             }
             
             else if("STOP_RECORDING".equals(menuItem.getKey()))
             {
                // The PIN dialog (index 20) is shown only if both protection settings are true and
                // "pin_success" is false; all three default to false. In every other case the
                // delete-timer dialog opens directly. Showing the PIN dialog does not open the
                // delete dialog from here.
                if(Logger2.getBooleanFor(fragment, "check_password_protection", false)
                  && Logger2.getBooleanFor(fragment, "check_password_protect_settings", false)
                  && !Logger2.getBooleanFor(fragment, "pin_success", false))
                 {
                    PasswordDialog password = new PasswordDialog();
                    password.setEnterMode();
                    password.setPinIndex(20);
                    password.setHostActivity(fragment.getActivity());
                    try
                     { 
                        password.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
                     }
                    catch(Exception e) {;}
                }
                else                         
                { MainFragmentTV.showDeleteTimerDialogFor(fragment); }
             }
             
            else if("PIP_OFF".equals(menuItem.getKey()))
             {
                // The static picture-in-picture flag is cleared before the PIP row is updated, so
                // the row reflects the new state. Stopping the PIP playback is then handed to the
                // controller as the deferred "STOP_PIP" action with a null first argument.
                BasePlayerActivity.inPictureInPicture = false;
              MainFragmentTV.updatePipRowFor(fragment);
               
               AppController.getInstanceWithContext(fragment.getActivity()).runDeferred
                ( null, "STOP_PIP"
                );
             }
              
            else if("PIP_FULL".equals(menuItem.getKey()))
             {
               // The deferred call passes "FULL" where PIP_OFF passes null. Thread.sleep then
               // blocks the calling thread for 1000 ms before TVVideoActivity is started, and an
               // interrupt just cuts the wait short.
               AppController.getInstanceWithContext(fragment.getActivity()).runDeferred("FULL", 
                "STOP_PIP"
                );
                
               try
                { Thread.sleep(1000); }
               catch(InterruptedException e) {}
             
                Activity context = fragment.getActivity(); 
               Intent intent = new Intent(context, TVVideoActivity.class);
               fragment.getActivity().startActivity(intent);
             }
            else if("POWERON".equals(menuItem.getKey()))
             {
               // POWERON queues PowerCommandTask(0) and STANDBY queues PowerCommandTask(1). Both
               // run through the TaskManager, not on the click thread.
               TaskManager.getInstanceForActivity(fragment.getActivity()).addTask
               (new PowerCommandTask(0)
               );
              }
              else if("POWEROFF".equals(menuItem.getKey()))
              {
                // The message is built from two resource strings joined with a space. The button
                // labels and the callback are positional: "yes", a null slot, "no", then the
                // ReloadCallback. MessageDialogFragment and ReloadCallback decide which button
                // triggers what.
                String message = fragment.getResources().getString(R.string.power_really_msg)
                 + " " + fragment.getString(R.string.powerstate_standby_values_4);
                 
                MessageDialogFragment.showWithStrings
                 ( fragment.getActivity(),
                 fragment.getResources().getString(R.string.power_really_title),
                 message,
                 fragment.getResources().getString(R.string.yes), null,
                 fragment.getResources().getString(R.string.no), new ReloadCallback(MainItemClickListener.this)
                 );
              }
            else if("TIMERLIST_CREATE".equals(menuItem.getKey()))
             {
               // "guidedstep_workaround" is set to true before the wizard starts, as in the
               // DATAPOLICY branch. The "timer_new" extra puts the wizard into timer creation.
               ProfilePreferences.getInstanceFor(fragment.getActivity()).putBoolean("guidedstep_workaround", true);   
               Activity context = fragment.getActivity(); 
               Intent intent = new Intent(context, GuidedStepWizardActivity.class);
               intent.putExtra("timer_new", true);
               fragment.getActivity().startActivity(intent);
             }
             
             else if("TIMERLIST_ACTIVE".equals(menuItem.getKey()))
             {
               // The three timer-list keys differ only in the index passed: TIMERLIST_ACTIVE 0,
               // TIMERLIST_FINISHED 1, TIMERLIST_DISABLED 2.
               int newFragmentIndex = 0;
               
               FragmentNavigator.getInstance().showTimerList
                ( R.id.main_frame, fragment.getActivity(), newFragmentIndex
                );             
             }
             else if("TIMERLIST_FINISHED".equals(menuItem.getKey()))
             {
               int newFragmentIndex = 1;
               
               FragmentNavigator.getInstance().showTimerList
                ( R.id.main_frame, fragment.getActivity(), newFragmentIndex
                );             
             }
             else if("TIMERLIST_DISABLED".equals(menuItem.getKey()))
             {
               int newFragmentIndex = 2;
               
               FragmentNavigator.getInstance().showTimerList
                ( R.id.main_frame, fragment.getActivity(), newFragmentIndex
                );                  
             }  
            else if("STANDBY".equals(menuItem.getKey()))
             {
               TaskManager.getInstanceForActivity(fragment.getActivity()).addTask
               (new PowerCommandTask(1)
               );
              }
            else if("WOL".equals(menuItem.getKey()))
             {
               // Profile names and keys are read as two parallel lists. ChoiceClickListener
               // receives the keys, so the index the user picks from the names must line up with
               // the same index in the keys.
               List<String> profileNames =
                ProfilePreferences.getInstanceFor(fragment.getActivity()).getProfileNames();
               ArrayList<String> profileKeys = ProfilePreferences.getInstanceFor(fragment.getActivity()).getProfileKeys();
               
               // Let the user pick a profile if there is more than one
               if(profileNames.size() > 1)
               {
                  // With more than one profile the user picks one from a themed list dialog.
                  // Failures in create() or show() are swallowed and nothing happens.
                  AlertDialog.Builder builder = new AlertDialog.Builder
                  (fragment.getActivity(),
                  R.style.Theme_ZenroTec_Leanback_AlertDialog_Player
                  );
                  builder.setTitle(fragment.getResources().getString(R.string.wol_title))
                  
                  .setItems
                   ( (CharSequence[]) profileNames.toArray
                   (new CharSequence[profileNames.size()]
                   ),
                   new ChoiceClickListener
                   (MainItemClickListener.this, profileKeys
                   )
                   );
                  try
                   { builder.create().show(); }
                  catch(Exception e) {;}
                }
               else
               {
                  // With exactly one profile its key is parsed as an int and sent at once. A
                  // non-numeric key throws NumberFormatException, and an empty profile list throws
                  // IndexOutOfBoundsException at get(0).
                  fragment.wakeOnLan
                  (Integer.parseInt(profileKeys.get(0)));
                }
              }
              
             else if("SETTINGS_MORE".equals(menuItem.getKey()))
             {
               Activity context = fragment.getActivity(); 
               Intent intent = new Intent(context, SettingsMoreActivity.class);
               fragment.getActivity().startActivity(intent);
             }
             
             else if("SETTINGS_VIEW".equals(menuItem.getKey()))
             {
               Activity context = fragment.getActivity(); 
               Intent intent = new Intent(context, SettingsViewActivity.class);
               fragment.getActivity().startActivity(intent);
             }
             
            else if("TIMELINE_SETTINGS".equals(menuItem.getKey()))
             {
               Activity context = fragment.getActivity(); 
               Intent intent = new Intent(context, SettingsTimelineActivity.class);
               fragment.getActivity().startActivity(intent);
             }
             else if("SETTINGS_LICENSE".equals(menuItem.getKey()))
             {
               // Unlike most settings entries, licenses and changelog are opened through
               // MainFragmentTV helpers instead of an intent built here.
               MainFragmentTV.showLicenses(fragment.getActivity());
              }
              
             else if("SETTINGS_CHANGELOG".equals(menuItem.getKey()))
             {
               MainFragmentTV.showChangelog(fragment);
              }
              
             else if("DATAPOLICY".equals(menuItem.getKey()))
             {
               ProfilePreferences.getInstanceFor(fragment.getActivity()).putBoolean("guidedstep_workaround", true);
               Activity context = fragment.getActivity(); 
               Intent intent = new Intent(context, GuidedStepWizardActivity.class);
               intent.putExtra("datapolicy", true);
                
               // Back is only allowed once the policy has been accepted
               AppController controller = AppController.getInstanceWithContext(fragment.getActivity());
               // The preference read depends on the controller's consentMode. For example,
               // consentMode true with "data_policy_consent" unset gives avoidBack true, so the
               // wizard is told not to allow back.
               boolean avoidBack = !ProfilePreferences.getInstanceFor(fragment.getActivity()).getBoolean2
               ( controller.consentMode ? "data_policy_consent" : "data_policy_checked", false
               );
               intent.putExtra("avoidback", avoidBack);
               fragment.startActivity(intent);
              }
              
            else if("REFRESH_DATA".equals(menuItem.getKey()))
             {
               // Asks for confirmation before a station search, passing the title, message and
               // button ids as resource ids. Whatever follows is left to RefreshDialogCallback.
               MessageDialogFragment.showWithOptionalButtons
               ( fragment.getActivity(),
               
               R.string.setup_stationsearch_title,
               R.string.setup_stationsearch_msg,
               R.string.setup_stationsearch_update, null, R.string.cancel,
               new RefreshDialogCallback(MainItemClickListener.this)
               );
            }
            else if("SETTINGS_WIZARD".equals(menuItem.getKey()))
             {
               // A yes/no warning comes before the setup wizard. Whether the wizard starts is up
               // to GuidedStepListener.
               MessageDialogFragment.showWithOptionalButtons
               ( fragment.getActivity(),
               R.string.setup_warning_title,
               
               R.string.setup_warning_msg,
               R.string.yes, null,
               R.string.no,
               new GuidedStepListener(MainItemClickListener.this)
               );
             }
             else if("SETTINGS_DECODER".equals(menuItem.getKey()))
             {
               Activity context = fragment.getActivity(); 
               Intent intent = new Intent(context, SettingsDecoderActivity.class);
               fragment.getActivity().startActivity(intent);
             }
              
             else if("SETTINGS_RECORD".equals(menuItem.getKey()))
             {
               Activity context = fragment.getActivity(); 
               Intent intent = new Intent(context, SettingsRecordActivity.class);
               fragment.getActivity().startActivity(intent);
             }
              
             else if("UNLOCK_SETTINGS".equals(menuItem.getKey()))
             {
               // Opens the PIN dialog with index 1. Unlike the UNLOCK_BQT_/BQR_/LOCATION_
               // branches, it stores no pending item first.
               PasswordDialog password = new PasswordDialog();
               password.setEnterMode();
               password.setPinIndex(1);
               password.setHostActivity(fragment.getActivity());
               try
               {
                  password.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
               }
               catch(Exception e){;}
               
             }

             else if("SETTINGS_AUDIO".equals(menuItem.getKey()))
             {
               Activity context = fragment.getActivity(); 
               Intent intent = new Intent(context, SettingsAudioActivity.class);
               fragment.getActivity().startActivity(intent);
             }
              
             else if("SETTINGS_BQ".equals(menuItem.getKey()))
             {
               // Bouquet, live-bouquet, sleep-timer and login settings are each delegated to a
               // static MainFragmentTV helper that takes the fragment.
               MainFragmentTV.openBouquetSettings(fragment);
              }

             else if("SETTINGS_BQ_LIVE".equals(menuItem.getKey()))
             {
               MainFragmentTV.touchActivity(fragment);
              }
              
            else if("SETTINGS_SLEEPTIMER".equals(menuItem.getKey()))
             {
               MainFragmentTV.openSleepTimerSettings(fragment);
              }
             
             else if("SETTINGS_LOGIN".equals(menuItem.getKey()))
             {
               MainFragmentTV.openPasswordSettings(fragment);           
             }
            else if("RESTORE_PURCHASES".equals(menuItem.getKey()))
             {
               // The progress dialog is built in its own try block. If that fails, importDialog
               // stays null, the restore below still runs, and the null is handed to the dismiss
               // runnable.
               ImportProgressDialog importDialog = null;
               try
               {
                  importDialog = new ImportProgressDialog(
                   fragment.getActivity(),
                  R.style.Theme_ZenroTec_Leanback_AlertDialog
                  );
                      
                  importDialog.setTitle(fragment.getActivity().getString(R.string.please_wait));
                  importDialog.setMessage
                  ( fragment.getActivity().getString(R.string.menu_restore_purchases));
                    
                  importDialog.setIndeterminate(true);
                  importDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                  importDialog.setCancelable(false);
                  importDialog.show();
                 }
              catch(Exception e) {;}
                
               try
               {
                  BillingManager.getInstance(fragment.getActivity()).n();
                  // The "mm" pattern gives only the minute of the hour, so 14:07 and 15:07 both
                  // give "07". The license task and restore dialog are skipped when the stored
                  // value equals the current minute; otherwise the new minute is stored first and
                  // then the task is queued.
                  DateFormat format = new SimpleDateFormat("mm");
                  String timeInfo = ProfilePreferences.getInstanceFor(fragment.getActivity())
                   .getString2
                   ( "last_restore_purchase",
                   "" 
                   );
                      
                  // Skip the license check if it already ran at the same minute value
                  if(!timeInfo.equals(format.format(new Date())))
                  {
                     ProfilePreferences.getInstanceFor(fragment.getActivity()).putString
                     ("last_restore_purchase", 
                     format.format(new Date())
                     );
                      
                   TaskManager.getInstanceForActivity
                   (fragment.getActivity()).addTask
                   (new LicenseTask
                   ( "LC",
                   TaskPriority.NORMAL_BEFORE, 
                   "R_" + MainActivityTV.SOURCE_REQUEST_CODE,
                   AppController.getInstanceWithContext(fragment.getActivity()).getInstallerPackage(),
                   ListNameResolver.getInstance().getLicenseFlag(), 
                   ProfilePreferences.getInstance().getBoolean2
                   ( "564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9",
                   false 
                   ), 
                   ProfilePreferences.getInstance().getBoolean2
                   ( "564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", 
                   false 
                   ) 
                   )
                   );
                  
                   BillingManager.getInstance(fragment.getActivity()).showRestoreDialog();                      
                 }
                  
                  // Dismiss dialog
                  Handler handler = new Handler();
                  // new Handler() binds to the calling thread's Looper, so the dismissal runs on
                  // the click thread 10000 ms later. It is posted whether or not the license check
                  // ran.
                  handler.postDelayed
                   ( new FragmentUiRunnable
                   (MainItemClickListener.this,
                   importDialog
                   ), 10000
                   );
               }
              catch(Exception e) {;}
            }
              
             else if("BUY_PREMIUM".equals(menuItem.getKey()))
             {
               // BillingManager.n() is called before the PremiumDialog is created, as in
               // RESTORE_PURCHASES. Unlike NEWPROFILE, the dialog is shown regardless of g_2.B().
               BillingManager.getInstance(fragment.getActivity()).n();
    
               PremiumDialog premium = new PremiumDialog();
               premium.setHostActivity(fragment.getActivity());
               try
               { premium.show(fragment.getFragmentManager(), "fragment_buy_dialog"); }
               catch(Exception e) {;}
             }

             else if("SETTINGS_PATH".equals(menuItem.getKey()))
             {
                // Opens the recording-path manager as a dialog fragment, hosted by the activity.
                // Exceptions from show() are swallowed.
                ManagePathsDialog paths = new ManagePathsDialog();
               paths.setHostActivity(fragment.getActivity());
               try
               { paths.show(fragment.getFragmentManager(), "fragment_recordingpath_dialog"); }
               catch(Exception e) {;}
             }
             
            else if("SETTINGS_PICON".equals(menuItem.getKey()))
             {
               Activity context = fragment.getActivity(); 
               Intent intent = new Intent(context, SettingsPiconsActivity.class);
               fragment.getActivity().startActivity(intent);
             }

             // Locked entries: ask for the PIN first
             else if(menuItem.getKey() != null
             && menuItem.getKey().toUpperCase().startsWith("UNLOCK_BQT_")
             ) 
             {
               // The clicked item is stored as the fragment's pending item before the PIN dialog
               // opens, so it is still available once the PIN is entered. The three unlock
               // prefixes differ only in PIN index: UNLOCK_BQT_ 2, UNLOCK_BQR_ 3, UNLOCK_LOCATION_
               // 4.
               MainFragmentTV.setPendingItem(fragment, menuItem);
               PasswordDialog password = new PasswordDialog();
               password.setEnterMode();
               password.setPinIndex(2);
               password.setHostActivity(fragment.getActivity());
               try
               { password.show(fragment.getFragmentManager(), "fragment_change_pin_dialog"); }
               catch(Exception e) {;}
             }
              
             else if(menuItem.getKey() != null
             && menuItem.getKey().toUpperCase().startsWith("UNLOCK_BQR_")
             ) 
             {
               MainFragmentTV.setPendingItem(fragment, menuItem);
               
               PasswordDialog password = new PasswordDialog();
               password.setEnterMode();
               password.setPinIndex(3);
               
               password.setHostActivity(fragment.getActivity());
               try
               { password.show(fragment.getFragmentManager(), "fragment_change_pin_dialog"); }
               catch(Exception e) {;}
             }

             else if(menuItem.getKey() != null
             && menuItem.getKey().toUpperCase().startsWith("UNLOCK_LOCATION_")
             ) 
             {
               MainFragmentTV.setPendingItem(fragment, menuItem);
               
               PasswordDialog password = new PasswordDialog();
               password.setEnterMode();
               password.setPinIndex(4);
               password.setHostActivity(fragment.getActivity());
               try
               { password.show(fragment.getFragmentManager(), "fragment_change_pin_dialog"); }
               catch(Exception e) {;}
             }

             else if(menuItem.getKey() != null
             && menuItem.getKey().toUpperCase().startsWith("BQT_")
             ) 
             {
               // Replace the locked entry with a row for the unlocked TV bouquet
               int position = fragment.getSelectedPosition();
               // The prefix test upper-cases the key, but the name is cut by length, so "BQT_News"
               // and "bqt_News" both give "News". The row at the selected position must be a
               // ListRow whose adapter is an ArrayObjectAdapter holding only MenuItem2, or the
               // casts throw.
               ListRow listRow = (ListRow)
                ( MainFragmentTV.getRowsAdapter(fragment)
                ).get(position);
               ArrayObjectAdapter itemAdapter = (ArrayObjectAdapter)
                (listRow.getAdapter()
                );
               
               String name = menuItem.getKey().substring(4);
               
               // Remove unlocked item/category from locked items
               for(int index= 0; index < itemAdapter.size(); index++)
                {
                  if(name.equals(((MenuItem2)
                   itemAdapter.get(index)
                   ).getName()
                   )
                  )
                  { 
                     // Removes only the first locked item whose name matches, and the break stops
                     // the loop right after the removal so indices are not skipped. If nothing
                     // matches, the locked row stays unchanged.
                     itemAdapter.removeItems
                     (index, 1
                     );
                     break;
                   }
                }
               
               // Create row with tv channels
               CardPresenter2 cardPresenter = new CardPresenter2(fragment.getActivity());

               // The new header uses the current position as its id. The bouquet is found by the
               // id in the item's value, not by its name.
               HeaderItem header = new HeaderItem
                (position, name
                );
               Bouquet bouquet =
                AppController.getInstanceWithContext(fragment.getActivity()).getBouquetById
                (menuItem.getValue()
                );
               EpgRowAdapter epgAdapter = new EpgRowAdapter
                ( cardPresenter, 
                 bouquet
                 , fragment.getActivity()
                 ,
                 Logger2.getBooleanFor(fragment, "timeline_button", true),
                 Logger2.getBooleanFor(fragment, "channel_list_button", true)
                );

               // Inserting at the selected position pushes the locked row down by one, and the new
               // row is then selected. The unlocked-TV counter and the unlocked-bouquet list are
               // updated afterwards.
               MainFragmentTV.getRowsAdapter(fragment).add
               ( position, new ListRow
                ( header, epgAdapter
                )
               );
               fragment.setSelectedPosition(position);
               
               MainFragmentTV.incTvUnlockedCount(fragment);
               MainFragmentTV.getUnlockedBouquets(fragment).add(bouquet);
               
               ProfilePreferences.getInstanceFor(fragment.getActivity()).getBoolean2
               ("refresh_epg", true
               );
             }
              
             else if(menuItem.getKey() != null
             && menuItem.getKey().toUpperCase().startsWith("BQR_")
             ) 
             {
               // Replace the locked entry with a row for the unlocked radio bouquet
               int position = fragment.getSelectedPosition();
               ListRow listRow = (ListRow)
                ( MainFragmentTV.getRowsAdapter(fragment)
                ).get(position);
               ArrayObjectAdapter itemAdapter = (ArrayObjectAdapter)
                (listRow.getAdapter()
                );
               
               // Same handling as BQT_: substring(4) drops the four-character prefix, and the
               // first locked item with that name is removed.
               String name = menuItem.getKey().substring(4);
               
               // Remove unlocked item/category from locked items
               for(int index= 0; index < itemAdapter.size(); index++)
                {
                   if(name.equals(((MenuItem2)
                   itemAdapter.get(index)
                   ).getName()
                   )
                   )
                   { 
                       itemAdapter.removeItems
                       (index, 1
                       );
                       break;
                    }
                 }
               
               // Create row with radio channels
               CardPresenter2 cardPresenter = new CardPresenter2(fragment.getActivity());

               HeaderItem header = new HeaderItem
                (position, name
                );
               // The content description "Radio" is the only difference in how this row is built
               // compared with the TV branch. The counter incremented below is the radio one.
               header.setContentDescription("Radio");
               
               Bouquet bouquet =
                AppController.getInstanceWithContext(fragment.getActivity()).getBouquetById
                (menuItem.getValue()
                );
               EpgRowAdapter epgAdapter = new EpgRowAdapter
                ( cardPresenter, 
                 bouquet
                 , fragment.getActivity()
                 ,
                 Logger2.getBooleanFor(fragment, "timeline_button", true),
                 Logger2.getBooleanFor(fragment, "channel_list_button", true)
                );

               MainFragmentTV.getRowsAdapter(fragment).add
               ( position, new ListRow
                ( header, epgAdapter
                )
               );
               fragment.setSelectedPosition(position);
               
               MainFragmentTV.incRadioUnlockedCount(fragment);
               MainFragmentTV.getUnlockedBouquets(fragment).add(bouquet);
               
               ProfilePreferences.getInstanceFor(fragment.getActivity()).getBoolean2
               ("refresh_epg", true
               );
             }
              
             else if(menuItem.getKey() != null
             && menuItem.getKey().toUpperCase().startsWith("LOCATION_")
             ) 
             {
               // Replace the locked entry with a row for the unlocked location
               int position = fragment.getSelectedPosition();
               ListRow listRow = (ListRow)
                ( MainFragmentTV.getRowsAdapter(fragment)
                ).get(position);
               
               CardPresenter2 cardPresenter = new CardPresenter2(fragment.getActivity());

               String path = menuItem.getValue();
               // substring(9) drops "LOCATION_"; for example "LOCATION_Archive" gives "Archive".
               // Unlike the bouquet branches, the locked item is matched by its value (the path),
               // so path must not be null or equals() throws.
               String name = menuItem.getKey().substring(9);
                
               // Remove unlocked item/category from locked items
               ArrayObjectAdapter itemAdapter = (ArrayObjectAdapter)
                (listRow.getAdapter()
                );
               for(int index= 0; index < itemAdapter.size(); index++)
                {
                   if(path.equals(((MenuItem2)
                   itemAdapter.get(index)
                   ).getValue()
                   )
                   )
                   { 
                      itemAdapter.removeItems
                      (index, 1
                      );
                      break;
                    }
                 }
               
               HeaderItem header = new HeaderItem
                (position, name
                );
               // The movie row is marked "Movie" and uses flags (true, false), as in FOLDER_CLOSE.
               // It is inserted at the selected position, pushing the locked row down, and then
               // selected.
               header.setContentDescription("Movie");
               MovieCursorAdapter movieAdapter = new MovieCursorAdapter
               ( cardPresenter,
               path,
               fragment.getActivity(), 
               true, false
               );
               
               MainFragmentTV.getRowsAdapter(fragment).add
               ( position,
               new ListRow(header, movieAdapter)
               );
               
               fragment.setSelectedPosition(position);
               
               // The location-row counter and the stored path are updated together. A movie update
               // for this path alone is queued only if "refresh_movies" is true; it is read with
               // false as the default.
               MainFragmentTV.incLocationRowCount(fragment);
               // Store path to use in further updates
               MainFragmentTV.getLocationPaths(fragment).add(path);
               
               // Update data from source
               if(ProfilePreferences.getInstanceFor(fragment.getActivity()).getBoolean2
                ( "refresh_movies", false 
                )
                )
               {
                 TaskManager.getInstanceForActivity
                 (fragment.getActivity()).addTask
                 ( new RecordingsUpdateTask
                  (TaskPriority.NORMAL, "Movie Update",
                  path, false, true
                  )
                  );
               }
            }
          }
       }
        
    }
