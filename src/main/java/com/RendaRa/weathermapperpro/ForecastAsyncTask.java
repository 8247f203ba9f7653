/*
 * Fetches a daily forecast for one point in the background and hands it to a DetailedFragment's
 * adapter. doInBackground builds the URL from the "forecastUrl" preference plus "lat,lng", adds an
 * SI units parameter when the "units" preference is "SI", reads the body and parses it with Gson,
 * retrying up to three times. onPostExecute runs on the main thread: it shows a toast when nothing
 * was parsed, and otherwise passes the daily data to updateForecast and refreshes the list.
 */
package com.RendaRa.weathermapperpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.ForecastResponse;

public class ForecastAsyncTask extends AsyncTask<LatLng, Void, ForecastResponse> {

	/**
	 * Set by the constructor and overwritten with latlngs[0] on each attempt.
	 */
	private LatLng point;
	private Context mContext;
	private DetailedFragment dfrag;
	private SharedPreferences sp;
	
	protected static final String TAG = "WeatherMapper::ForecastAsyncTask";
	
	public ForecastAsyncTask(Context context, DetailedFragment f, LatLng point) {
		this.mContext = context;
		this.dfrag = f;
		this.point = point;
		this.sp = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	@Override
	protected ForecastResponse doInBackground(LatLng... latlngs) {
		ForecastResponse response = null;
		String responseJsonString = "";
		
		boolean retry = true;
		int tries_left = 3;
		
		// tries_left is checked at 3, 2 and 1, so there are at most three attempts, and the log
		// shows attempt numbers 1 to 3.
		while (retry && tries_left-- > 0) {
			Log.e("KM", String.valueOf(3 - tries_left));
			point = latlngs[0];
			double lat = latlngs[0].latitude;
			double lng = latlngs[0].longitude;
		
			responseJsonString = "";
			
			URL weatherURL;
	
			try {
				// Coordinates are appended by string concatenation, so the base must end with "/";
				// lat 40.5 and lng -74.25 give ".../40.5,-74.25".
				String wUrlText = sp.getString("forecastUrl", "https://api.forecast.io/forecast/YOUR_FORECAST_IO_API_KEY/") + lat + "," + lng;
				String mode = sp.getString("units", "US");
				if (mode.equals("SI")) {
					wUrlText += "?units=si";
				}
				
				weatherURL = new URL(wUrlText);
				BufferedReader reader = new BufferedReader(new InputStreamReader(weatherURL.openStream()));
				
				String ln;
				
				responseJsonString = "";
				
				while ((ln = reader.readLine()) != null) {
					// Lines are trimmed and joined with newlines. If any read fails, the text
					// is emptied and the loop tries again.
					responseJsonString += ln.trim() + "\n";
				}
				
				reader.close();
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
				responseJsonString = "";
			}
			
			// An empty body, whether from a malformed URL or a failed read, skips parsing;
			// response then keeps any earlier parse.
			if (!responseJsonString.equals("")) {
				Gson gson = new GsonBuilder().create();
		
				response = gson.fromJson(responseJsonString, ForecastResponse.class);
				
				// Retry while the first or second day reports implausibly low temperatures
				if (!((response.daily.data[0].temperatureMin < -30 && response.daily.data[0].temperatureMax < -30)
						|| (response.daily.data[1].temperatureMin < -30 && response.daily.data[1].temperatureMax < -30))) {
					// Example: a day 0 with min -35 and max -31 keeps retrying, while min -35 with
					// max -10 stops. After three implausible replies the last parse is still
					// returned.
					retry = false;
				}
			}
		}
		
		// Null only when no attempt produced a body.
		return response;
	}
	
	@Override
	protected void onPostExecute(ForecastResponse response) {
		// onPostExecute runs on the UI thread, so the toast and the fragment's views can be
		// touched here.
		if (response == null) {
			Toast.makeText(mContext, "A forecast could not be found!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (dfrag != null) {
			dfrag.getAdapter().updateForecast(response.daily.data, response.daily.summary, response.daily.icon);
			dfrag.getAdapter().notifyDataSetChanged();
		}
	}
}
