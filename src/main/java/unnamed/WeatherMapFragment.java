/*
 * Map screen that draws one weather marker per saved location and opens a popup when a marker is
 * tapped. When the activity is created, it calls setEnabled(false) on the map settings, moves the
 * camera once to a saved position or a default center, rebuilds markers, and registers the
 * activity and this fragment as listeners. refreshMarkers clears the map and, for each location,
 * either starts a fetch-and-geocode task when its data is over five minutes old or adds a marker
 * at once. The marker list, the detail-request flag and the selected coordinates are shared with
 * the popup listeners.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;
import com.RendaRa.weathermapperpro.R;
import com.RendaRa.weathermapperpro.RequestAndReverseGeocodeAsyncTask;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class WeatherMapFragment extends SupportMapFragment implements MapEventHost.OnMarkerClickListener {
	/**
	 * Set in onAttach by a plain cast, so a host of another type throws ClassCastException; popup
	 * listeners read it and check for null.
	 */
	MainFragmentsActivity activity;
	private MapEventHost map;
    private ArrayList<WeatherLocation> locations;

    /**
     * Ensures the camera is positioned only once per instance, even if onActivityCreated runs
     * again.
     */
    private boolean initialCameraSet = false;
    /**
     * Raised by the detail button and consumed by the dismiss listener, so detail mode opens only
     * after the dialog has closed.
     */
    boolean detailedRequested = false;
    /**
     * Coordinates of the last tapped marker, read by the dismiss listener when it opens detail
     * mode.
     */
    double selectedLat = 0.0;
    double selectedLng = 0.0;

    private SharedPreferences prefs;

    public void setLocations(ArrayList<WeatherLocation> locations) {
        this.locations = locations;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainFragmentsActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		initMap();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        this.map = getMap();
        // With no map, none of the setup below runs, including the marker refresh and listener
        // registration.
        if (map != null) {
        	getMap().getSettings().setEnabled(false);
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        	if (!initialCameraSet) {
        		initialCameraSet = true;
                // -1000 lies outside any valid latitude or longitude, so it marks a missing saved
                // position. Only when both values are present does the camera go there at zoom 4;
                // otherwise it goes to the default center at zoom 3.2.
                double lat = prefs.getFloat("lat", -1000);
                double lng = prefs.getFloat("lng", -1000);
                if (lat != -1000 && lng != -1000) {
                    Log.e("km", lat + " " + lng);
                    getMap().moveCamera(CameraUpdates.toPosition(new LatLng(lat, lng), 4));
                } else {
                    if (defaultCenter != null) {
                        getMap().moveCamera(CameraUpdates.toPosition(defaultCenter, 3.2f));
                    }
                }
        	}
            refreshMarkers();
        	getMap().setOnLocationPickListener(activity);
        	getMap().setOnMarkerClickListener(this);
        }
	}
	
	private void initMap() {
		
	}
	
	/**
	 * Animates the camera, whereas the initial positioning in onActivityCreated jumps directly.
	 */
	public void moveCamera(LatLng pos, float zoom) {
		getMap().animateCamera(CameraUpdates.toPosition(pos, zoom));
	}

    /**
     * Package-visible so that the delete listener can drop entries; refreshMarkers sets it to null
     * and rebuilds it only when locations is non-null.
     */
    ArrayList<LocationMarker> markers = new ArrayList<>();

	/**
	 * Returns the live list itself, so callers see later additions and removals.
	 */
	public ArrayList<LocationMarker> getMarkerCache() {
		return markers;
	}
	
	@SuppressLint("NewApi")
	public void refreshMarkers() {
        // Asks the activity to reload before rebuilding; the loop below reads this fragment's
        // locations field, which setLocations supplies.
        activity.reloadFromDatabase();
		if (markers != null) {
			for (LocationMarker marker : markers) {
                marker.getMarker().remove();
			}
		}
		// Stays null when locations is null; the delete listener checks for this case.
		markers = null;
        if (locations != null) {
            getMap().clear();
            markers = new ArrayList<>();
            for (WeatherLocation loc : locations) {
                // executeOnExecutor and THREAD_POOL_EXECUTOR exist from API 11, letting these
                // tasks run in parallel; older releases fall back to plain execute.
                if (Build.VERSION.SDK_INT >= 11) {
                    // Entries older than 300000 ms (five minutes) are refetched: updated six
                    // minutes ago gives 360000 ms, so a task starts with the location id. Fresher
                    // entries get a marker right away.
                    if (loc.lastUpdated + 5 * 60 * 1000 < System.currentTimeMillis()) {
                        new RequestAndReverseGeocodeAsyncTask(MainFragmentsActivity.MODE_MAP, activity, this, false, true, loc.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng(loc.latitude, loc.longitude));
                    } else {
                        addMarker(new LatLng(loc.latitude, loc.longitude), loc);
                    }
                } else {
                    if (loc.lastUpdated + 5 * 60 * 1000 < System.currentTimeMillis()) {
                        new RequestAndReverseGeocodeAsyncTask(MainFragmentsActivity.MODE_MAP, activity, this, false, true, loc.id).execute(new LatLng(loc.latitude, loc.longitude));
                    } else {
                        addMarker(new LatLng(loc.latitude, loc.longitude), loc);
                    }
                }
            }
        }
    }
	
	/**
	 * Renders a bitmap from the location's name and forecast, places it at latLng, records the
	 * pair in markers and asks the activity to reload. A NullPointerException, such as from a null
	 * map or marker list, is printed, and the location is left without a recorded marker.
	 */
	public void addMarker(LatLng latLng, WeatherLocation loc) {
		try {
            MapMarker m = getMap().addMarker(new MarkerOptions().position(latLng).icon(MarkerIconFactory.fromBitmap(WeatherImageRenderer.renderWeatherBitmap(activity, loc.name, loc.forecast))));
            LocationMarker marker = new LocationMarker(m, loc);
            markers.add(marker);
            activity.reloadFromDatabase();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Used only when no camera position is saved; field initializers run at construction, so this
	 * is set before onActivityCreated.
	 */
	private LatLng defaultCenter = new LatLng(39.5, -98.35);

	@Override
	public boolean onMarkerClick(MapMarker marker) {
		for (LocationMarker m : markers) {
			if (m.getMarker().equals(marker)) {
				View v = LayoutInflater.from(activity).inflate(R.layout.marker_popup, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setView(v);
				final AlertDialog dialog = builder.create();
				Button cancel = (Button) v.findViewById(R.id.marker_popup_cancel);
				cancel.setOnClickListener(new MarkerPopupCancelListener(this, dialog));
                // Stored before the dialog shows so that the dismiss listener can open detail mode
                // after the popup closes.
                selectedLat = m.getMarker().getPosition().latitude;
                selectedLng = m.getMarker().getPosition().longitude;
				Button delete = (Button) v.findViewById(R.id.marker_popup_delete);
				delete.setOnClickListener(new MarkerDeleteListener(this, m, marker, dialog));
				Button detailed = (Button) v.findViewById(R.id.marker_popup_detailed);
				detailed.setOnClickListener(new MarkerDetailedListener(this, dialog));
				dialog.setOnDismissListener(new MarkerDialogDismissListener(this));
				dialog.show();
			}
		}

		return false;
	}
	
	/**
	 * Matches by position within 0.0001 degrees and removes only the first match, from both the
	 * map and the list.
	 */
	public void removeMarker(WeatherLocation loc) {
		for (int i = 0; i < markers.size(); i++) {
			LocationMarker marker = markers.get(i);
			if (Math.abs(marker.getMarker().getPosition().latitude - loc.latitude) <= .0001 && Math.abs(marker.getMarker().getPosition().longitude - loc.longitude) <= .0001) {
				marker.getMarker().remove();
				markers.remove(i);
				break;
			}
		}
	}
}
