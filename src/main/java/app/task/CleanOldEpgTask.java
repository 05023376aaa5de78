/*
 * A task queued at background priority that adds nothing beyond its fixed name.
 */
package app.task;

public final class CleanOldEpgTask extends AppTask {
   public CleanOldEpgTask() {
      super("Clean old EPG data", TaskPriority.BACKGROUND);
   }
}
