/*
 * Pager adapter for the timer screen, whose finished, timer, auto-timer and disabled tabs move
 * with the check_autotimer preference through resolveTabType. bindPage reads the saved tab counts,
 * then reuses or builds a list adapter for the tab position, with auto-timer rows using
 * ImportSuccessStep and AutoTimerDiffCallback and other rows using TimersAdapter and
 * TimerDiffCallback. Each adapter is stored in the static adapterCache and registered as that
 * page's controller. The selected tab is static, so it survives new pager instances, and
 * reloadTimers queues update tasks chosen by that tab.
 */
package app.timers;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.list.BaseEpgListAdapter;
import app.epg.list.BaseListListener;
import app.epg.list.EpgListAdapter;
import app.epg.list.EpgListController;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.model2.EpgEvent2;
import app.task.AutoTimerUpdateTask;
import app.task.MovieLinkTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.task.TimerUpdateTask;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dreamepg.ui.StatefulRecyclerView;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

final public class TimerPagerAdapter extends BaseEpgListAdapter
   implements PropertyChangeListener {

	public int disabledCount;
   
   public int timerCount;
   
   public int autoTimerCount;
   
   public static int selectedTab = -1;
   
   public int finishedCount;

   /** List adapters kept per tab position. */
   public static final HashMap adapterCache;
   
   /**
    * Each call builds a fresh TimerDiffCallback and passes the activity as both the first and
    * third TimersAdapter arguments.
    */
   public static TimersAdapter createTimerAdapter(RecyclerView recyclerView_1, int position, int layoutId, boolean disableItemAnimation, Activity activity, DreamFragment context, String listener, String title, boolean selectionEnabled, BaseListListener isTimer, EpgEvent2 currentDateTimestamp, EpgEvent2 recyclerView) {
      TimerDiffCallback diffCallback = new TimerDiffCallback();
      return new TimersAdapter(activity, layoutId, activity, context, recyclerView_1, listener, currentDateTimestamp, title, diffCallback, disableItemAnimation, selectionEnabled, isTimer, position, recyclerView);
   }

   /**
    * Maps a tab kind to its position. With check_autotimer on, 4 gives 0, 3 gives 1, 2 gives 2 and
    * 1 gives 3; with it off, 2 and 3 both give 1 and 1 gives 2. Passing 0 throws a
    * NullPointerException.
    */
   public static int resolveTabType(int timers) {
	   switch(timers) {
	   case 0:
	      throw null;
	   case 1:
	      return ProfilePreferences.getInstance().getBoolean2("check_autotimer", true)?3:2;
	   case 2:
	      return !ProfilePreferences.getInstance().getBoolean2("check_autotimer", true)?1:2;
	   case 3:
	      return 1;
	   default:
	      return 0;
	   }
	}

   @Override
   public final void removeCachedAdapter(Integer obj) {
      super.removeCachedAdapter(obj);
      // A null key clears every cached adapter instead of one.
      if(obj != null) {
         adapterCache.remove(obj);
      } else {
         adapterCache.clear();
      }

   }

   @Override
   public final int getSelectedTab() {
      return selectedTab;
   }

   @Override
   public final int getEmptyViewId() {
      return R.id.textViewTimerEmpty;
   }

   @Override
   public final CharSequence getPageTitle(int pos) {
      int var2 = resolveTabType(4);
      Activity activity = this.activity;
      // Titles are the label plus the count in brackets, so with check_autotimer on, position 2
      // and a timerCount of 5 give the timer-list label then " (5)". When the preference is off,
      // position 1 matches the timer-list test before the auto-timer test; an unmatched position
      // gives "".
      return pos == var2?(new StringBuilder(String.valueOf(activity.getString(R.string.finished)))).append(" (").append(this.finishedCount).append(")").toString():(pos == resolveTabType(2)?(new StringBuilder(String.valueOf(activity.getString(R.string.timerlist)))).append(" (").append(this.timerCount).append(")").toString():(pos == resolveTabType(3)?(new StringBuilder(String.valueOf(activity.getString(R.string.autotimer)))).append(" (").append(this.autoTimerCount).append(")").toString():(pos == resolveTabType(1)?(new StringBuilder(String.valueOf(activity.getString(R.string.disabled_list)))).append(" (").append(this.disabledCount).append(")").toString():"")));
   }

   @Override
   public final int getListViewId() {
      return R.id.ListViewTimer;
   }

   @Override
   public final void onDataCleared() {
      
   }

   @Override
   public final int getLayoutId() {
      return R.layout.fragment_timer_view;
   }

   @Override
   public final void onPageChanged(int pos) {
      AppController.getInstanceWithContext(this.activity).runDeferred(pos, "TIMER_TAB_CHANGED");
   }

   @Override
   public final void reloadTimers() {
      // The auto-timer list is refreshed only when the preference is on and that tab is selected;
      // any other case queues a timer update and a movie link task.
      if(ProfilePreferences.getInstance().getBoolean2("check_autotimer", true) && selectedTab == resolveTabType(3)) {
         TaskManager.getInstanceForActivity(this.activity).addTask(new AutoTimerUpdateTask(true));
      } else {
         TaskManager.getInstanceForActivity(this.activity).addTask(new TimerUpdateTask(TaskPriority.NORMAL));
         TaskManager.getInstanceForActivity(this.activity).addTask(new MovieLinkTask(TaskPriority.NORMAL, true, false, true));
      }

   }

   @Override
   public final void bindPage(View recyclerView, final boolean port, int portrait, boolean count) {
      Activity activity = this.activity;
      // Counts saved under the last_count keys feed the tab titles.
      this.disabledCount = ProfilePreferences.getInstanceFor(activity).getIntValue(0, "last_count_disabled");
      this.timerCount = ProfilePreferences.getInstanceFor(activity).getIntValue(0, "last_count_timer");
      this.autoTimerCount = ProfilePreferences.getInstanceFor(activity).getIntValue(0, "last_count_autotimer");
      this.finishedCount = ProfilePreferences.getInstanceFor(activity).getIntValue(0, "last_count_finished");
      boolean isAutoTimerTab = false;
      int menuSelection;
      // Position 1 uses auto-timer rows only while check_autotimer is on; with it off the same
      // position is the plain timer list.
      if(portrait == resolveTabType(3)) {
         isAutoTimerTab = true;
         if(ProfilePreferences.getInstance().getBoolean2("check_autotimer", true)) {
            menuSelection = R.layout.listitem_autotimer;
         } else {
            isAutoTimerTab = false;
            menuSelection = R.layout.listitem_timer;
         }
      } else {
         menuSelection = R.layout.listitem_timer;
      }
      
      RecyclerView listView = (RecyclerView) recyclerView;
      RecyclerView.Adapter result;
      result = listView.getAdapter();
      // The cache is consulted only when the view has no adapter and port is false; the empty text
      // is then hidden while the cached list is shown.
      if(result == null && adapterCache.containsKey(portrait) && !port) {
         result = (RecyclerView.Adapter) adapterCache.get(portrait);
         if(this.getEmptyTextView(portrait) != null) {
            this.getEmptyTextView(portrait).setVisibility(View.GONE);
         }
      }

      // With port false, an existing adapter is kept and reloads its data at the visible position;
      // otherwise a new adapter is built and replaces the cache entry for that position.
      if(result != null && !port) {
         ((StatefulRecyclerView)listView).onSaveInstanceState();
         if(result instanceof ImportSuccessStep) {
            EpgListAdapter listAdapter = (ImportSuccessStep) result;
            listAdapter.closeCursor();
            listAdapter.reloadAtVisible(null, null, count);
         } else if(result instanceof TimersAdapter) {
            EpgListAdapter listAdapter = (TimersAdapter) result;
            listAdapter.closeCursor();
            listAdapter.reloadAtVisible(null, null, count);
         }
      } else {
         if(isAutoTimerTab) {
        	AutoTimerDiffCallback autoTimerDiffCallback = new AutoTimerDiffCallback();
            result = new ImportSuccessStep(this.activity, menuSelection, this.activity, null, listView, autoTimerDiffCallback, this, portrait);
            adapterCache.put(portrait, result);
         } else {
            result = createTimerAdapter(listView, portrait, menuSelection, count, this.activity, null, null, "Timer", false, this, (EpgEvent2)null, (EpgEvent2)null);
            adapterCache.put(portrait, result);
         }
      }

      // Both adapter kinds are cast to EpgListController, so each must implement it to be
      // registered for its page.
      EpgListController pageController = (EpgListController) result;
      this.pageControllers.put(portrait, pageController);

      // Every bind installs a new layout manager and turns item animations off.
      listView.setLayoutManager(new StatefulLayoutManager(this.activity));
      listView.setAdapter(result);
      listView.setHasFixedSize(false);
      listView.setItemAnimator(null);
      android.support.v4.media.g_2.u(this.activity);
   }

   @Override
   public final void setSelectedTab(int position) {
      selectedTab = position;
   }

   @Override
   public final boolean isSelectionEnabled() {
      return false;
   }

   @Override
   public final void propertyChange(PropertyChangeEvent event) {
   }

   @Override
   public final void updateItemCount() {
	   // 4 pages when check_autotimer is on, else 3; the pager is notified only when the count
	   // changes.
	   int autoTimer = ProfilePreferences.getInstance().getBoolean2("check_autotimer", true) ? 4 : 3;
	   if (autoTimer != this.pageCount)
	   {
		   this.pageCount = autoTimer;
		   notifyDataSetChanged();
	   }
   }

   static {
	   adapterCache =  new HashMap<Integer, Object>();
	}
   
   public TimerPagerAdapter(TimerFragment fragment) {
	  // With no tab chosen yet, the timer list opens: position 2 with the auto-timer tab present,
	  // 1 without it.
	  super(fragment, selectedTab < 0 ? (ProfilePreferences.getInstance().getBoolean2("check_autotimer", true) ? 2 : 1) : selectedTab);
   }

   
}
