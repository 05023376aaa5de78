/*
 * A task queued at background priority that adds nothing beyond its fixed name.
 */
package app.task;

public final class WidgetRefreshTask extends AppTask {
   public WidgetRefreshTask() {
      super("Widget Refresh Trigger", TaskPriority.BACKGROUND);
   }
}
