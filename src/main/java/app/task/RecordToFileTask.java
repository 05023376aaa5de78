/*
 * Carries a timer and a stream URL at the BACKGROUND_MOVE priority, and derives a recording file
 * name from the timer title. Its own execute does nothing: TaskManager2.executeTask starts the
 * recording when it dispatches on this type.
 */
package app.task;

import android.app.Activity;

import app.timers.TimerItem;

public final class RecordToFileTask extends AppTask {
   public final TimerItem timer;
   public final String url;
   public final String fileName;

   public RecordToFileTask(String name, String url, TimerItem timer) {
      super(name, TaskPriority.BACKGROUND_MOVE);
      this.timer = timer;
      this.url = url;
      // Removes characters that are unsafe in file names, turns spaces into underscores and spells
      // out German umlauts and ß, e.g. "Tor: Spiel" becomes "Tor_Spiel".
      String title = timer.title.replace(" ", "_").replace("|", "").replace("\\", "").replace("/", "").replace("?", "").replace("*", "").replace("<", "").replace(">", "").replace(":", "").replace("\"", "").replace("ä", "ae").replace("Ä", "AE").replace("ö", "oe").replace("Ö", "OE").replace("ü", "ue").replace("Ü", "UE").replace("ß", "ss").replace(",", "").replace(";", "").replace("!", "").replace("*", "").replace("\'", "");
      // Only titles longer than 20 characters are cut, and they keep 19, e.g. a 25-character title
      // ends up with 19 characters.
      if (title.length() > 20) {
         title = title.substring(0, 19);
      }

      // Drops a trailing underscore before the extension, e.g. "News " becomes "News_.ts" and then
      // "News.ts".
      this.fileName = (title + ".ts").replace("_.ts", ".ts");
   }

   @Override
   public final void execute(Activity activity) {
   }
}
