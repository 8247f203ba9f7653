/*
 * Copies each location fix into the activity's latitude and longitude, and into the "lat" and
 * "lng" preferences.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;

/**
 * Stores each new fix as the activity's position and in the "lat"/"lng" preferences.
 */
public class LocationUpdateListener implements LocationListener {
	final MainFragmentsActivity activity;
	public LocationUpdateListener(MainFragmentsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		MainFragmentsActivity.setLatitude(activity, location.getLatitude());
		MainFragmentsActivity.setLongitude(activity, location.getLongitude());
		// The preferences keep float precision only; commit writes them before returning.
		MainFragmentsActivity.getPrefs(activity).edit().putFloat("lat", (float)location.getLatitude()).putFloat("lng", (float)location.getLongitude()).commit();
	}
}
