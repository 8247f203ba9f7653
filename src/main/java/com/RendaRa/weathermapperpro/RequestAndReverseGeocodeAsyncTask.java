/*
 * Fetches the current weather for one LatLng on a background thread and names that point, then on
 * the UI thread saves the result and draws its marker. doInBackground builds the request from the
 * "weatherUrl" preference, or a built-in default when that preference is unset, and keeps the raw
 * JSON in responseJsonString. It sets title to the first address's locality or, failing that, to
 * the coordinates, and parses the JSON with Gson. onPostExecute reads the point, title and raw
 * JSON back from fields, so each instance serves a single execute call.
 */
package com.RendaRa.weathermapperpro;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

import unnamed.WeatherLocation;
import unnamed.WeatherMapFragment;
import unnamed.WeatherResponse;

/**
 * Downloads the current weather for one point and names the point by reverse geocoding; on the UI
 * thread it stores the place as a new WeatherCache row, or updates the row it was given, and draws
 * its marker.
 */
public class RequestAndReverseGeocodeAsyncTask extends AsyncTask<LatLng, Void, WeatherResponse> {

	/**
	 * Compared with MainFragmentsActivity.MODE_MAP in onPostExecute; together with markerRefresh
	 * it decides whether a marker is drawn.
	 */
	private int mode;
	private MainFragmentsActivity activity;
	private WeatherMapFragment mapFragment;
	/**
	 * True inserts a new WeatherCache row; false updates the row that entryId names.
	 */
	private boolean isNew;
	private boolean markerRefresh;
	/**
	 * Only read when isNew is false; the five-argument constructor sets it to -1.
	 */
	private int entryId;
	private SharedPreferences sp;
	private LatLng point;
	private String title;
	/**
	 * Starts empty and gains each trimmed line plus a newline; the same text is parsed into the
	 * result and stored in the row.
	 */
	private String responseJsonString = "";

	public RequestAndReverseGeocodeAsyncTask(int mode, MainFragmentsActivity activity, WeatherMapFragment mapFragment, boolean isNew, boolean markerRefresh) {
		this(mode, activity, mapFragment, isNew, markerRefresh, -1);
	}

	public RequestAndReverseGeocodeAsyncTask(int mode, MainFragmentsActivity activity, WeatherMapFragment mapFragment, boolean isNew, boolean markerRefresh, int entryId) {
		this.mode = mode;
		this.activity = activity;
		this.mapFragment = mapFragment;
		this.isNew = isNew;
		this.markerRefresh = markerRefresh;
		this.entryId = entryId;
		// Preferences are read once here, on the thread that builds the task.
		this.sp = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Override
	protected WeatherResponse doInBackground(LatLng... latlngs) {
		// Only the first point is used; any further points are ignored.
		point = latlngs[0];
		try {
			// For 47.6062, -122.3321 the query appended to the base URL is
			// "?lat=47.6062&lon=-122.3321&cnt=3".
			URL weatherURL = new URL(sp.getString("weatherUrl", "http://api.openweathermap.org/data/2.1/find/city") + "?lat=" + point.latitude + "&lon=" + point.longitude + "&cnt=3");
			BufferedReader reader = new BufferedReader(new InputStreamReader(weatherURL.openStream()));
			String ln;
			while ((ln = reader.readLine()) != null) {
				responseJsonString += ln.trim() + "\n";
			}
			reader.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			// A failed download returns null before the geocoder runs, and onPostExecute turns
			// that null into a toast.
			return null;
		}

		// Without an address the place is named by its coordinates.
		DecimalFormat df = new DecimalFormat("#.##");
		// With #.## the point 47.6062, -122.3321 becomes "47.61, -122.33".
		title = df.format(point.latitude) + ", " + df.format(point.longitude);
		try {
			List<Address> addresses = new Geocoder(activity).getFromLocation(point.latitude, point.longitude, 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
				title = addresses.get(0).getLocality();
			}
		}
		catch (IOException e) {
			// A geocoder failure keeps the coordinate title instead of failing the task.
			e.printStackTrace();
		}

		return new GsonBuilder().create().fromJson(responseJsonString, WeatherResponse.class);
	}

	@Override
	protected void onPostExecute(WeatherResponse response) {
		// With no answer the user gets a toast and nothing is stored.
		if (response == null || response.list == null || response.list.length == 0) {
			Toast.makeText(activity, "A weather report could not be found!", Toast.LENGTH_SHORT).show();
			return;
		}

		// Single quotes are stored doubled; getWeatherEntries turns them back.
		String storedTitle = title.replace("'", "''");
		if (isNew) {
			// The row's timestamp is the moment the answer arrives on the UI thread, not the
			// moment the request was sent.
			MainFragmentsActivity.database.insertWeatherEntry(point.latitude, point.longitude, System.currentTimeMillis(), storedTitle, responseJsonString);
		} else {
			MainFragmentsActivity.database.updateWeatherEntry(entryId, System.currentTimeMillis(), storedTitle, responseJsonString);
		}
		// The list is reloaded first so that the search below can find the row just written.
		activity.reloadFromDatabase();

		if (mode == MainFragmentsActivity.MODE_MAP || markerRefresh) {
			WeatherLocation entry = null;
			for (WeatherLocation wl : activity.getSavedLocations()) {
				// Rows are matched on exact coordinates; when several rows share them, the last
				// one in the list is used.
				if (wl.latitude == point.latitude && wl.longitude == point.longitude) {
					entry = wl;
				}
			}
			if (entry != null) {
				mapFragment.addMarker(point, entry);
			}
		}
	}
}
