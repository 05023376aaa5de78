package app.state;

/** App-wide view state read by the time picker. */
public final class AppState {

	/** Whether the guide shows only the overview times. */
	public static boolean onlyOverview;
}
