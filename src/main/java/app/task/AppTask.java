package app.task;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.epg2.AppController;

/**
 * Minimum class for AppTasks which could be queued/dequeued in TaskManager and may notify GUI classes about finished execution
 *
 */
public abstract class AppTask {
    /**
     * The priority.
     */
    public final TaskPriority priority;

    /**
     * The name.
     */
    public final String name;

    /**
     * Has it succeeded?
     */
    public boolean succeeded = false;

    /**
     * What is the following detail in case of failure?
     */
    public String detail = "";

    /**
     * Instantiates a new app task.
     *
     * @param name     the name
     * @param priority the priority
     */
    public AppTask(String name, TaskPriority priority) {
        // succeeded starts false and detail starts empty, so a task whose outcome is never set is
        // treated as failed by execute.
        this.name = name;
        this.priority = priority;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * Checks if is succeeded.
     *
     * @return true, if is succeeded
     */
    public final boolean isSucceeded() {
        return succeeded;
    }

    /**
     * Sets the succeeded.
     *
     * @param succeeded the new succeeded
     */
    public final void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    /**
     * Sets the detail.
     *
     * @param detail the new detail
     */
    public final void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Notify current context about data update.
     *
     * @param context the context
     */
    public void notifyDataUpdated(Context context) {
    }

    /**
     * This method executes any finishing tasks (mostly GUI updates).
     *
     * @param activity the activity
     */
    public void execute(Activity activity) {
    }

    /**
     * Show message.
     *
     * @param activity the activity
     * @param message  the message
     * @param length   the duration (-1 for long)
     */
    public static void showMessage(Activity activity, String message, int length) {
        // -1 maps to LENGTH_LONG; any other value goes through unchanged as the toast duration.
        if (length == -1)
            length = Toast.LENGTH_LONG;

        AppController controller = AppController.getInstanceWithContext(activity);
        // Any exception while showing is swallowed, so the message can be lost without notice.
        try {
            // A non-null custom style uses the custom toast. Otherwise a plain toast is shown on
            // the controller's active context, not on the given activity.
            Integer style = controller.customToastStyle;
            if (style != null) {
                controller.showStyledToast(activity, length, style, message);
            } else {
                Toast.makeText(controller.getContext(false), message, length).show();
            }
        } catch (Exception e) {
        }
    }
}
