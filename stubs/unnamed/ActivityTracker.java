package unnamed;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for the Google Analytics activity tracker: it logs and keeps the activities that are
 * started and not yet stopped.
 */
public class ActivityTracker {
	private static final ActivityTracker instance = new ActivityTracker();
	public final ArrayList<Activity> started = new ArrayList<Activity>();

	public static ActivityTracker getInstance() {
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i("ActivityTracker", "start " + activity.getClass().getSimpleName());
		started.add(activity);
	}

	public void activityStop(Activity activity) {
		Log.i("ActivityTracker", "stop " + activity.getClass().getSimpleName());
		started.remove(activity);
	}
}
