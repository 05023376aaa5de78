/*
 * Runnable that performs one action on the timer pager adapter: 0 reloads the current list holder,
 * 1 scrolls the auto-timer tab's controller, and any other value reloads all data.
 */
package app.timers;

import app.epg.list.BaseListListener;

public final class TimerTabTask implements Runnable {
   public final int action;
   public final TimerPagerAdapter pagerAdapter;

   public TimerTabTask(TimerPagerAdapter pagerAdapter, int action) {
      this.action = action;
      this.pagerAdapter = pagerAdapter;
   }

   @Override
   public final void run() {
      int action = this.action;
      BaseListListener listener = this.pagerAdapter;
      switch(action) {
      case 0:
         if(listener.getListHolder() != null) {
            listener.getListHolder().getListView();
            listener.getListHolder().reload(false);
         }
         break;
      case 1:
         if(listener.getController(TimerPagerAdapter.resolveTabType(3)) != null) {
            // scrollTo receives the auto-timer tab position itself, which resolveTabType gives as
            // 1 in both modes.
            listener.getController(TimerPagerAdapter.resolveTabType(3)).scrollTo(TimerPagerAdapter.resolveTabType(3));
         }
         break;
      default:
         listener.reloadData(true, true);
      }

   }
}
