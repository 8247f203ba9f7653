/*
 * Shows current conditions and a daily forecast list for one saved location chosen by coordinates.
 * onAttach takes the saved locations and default preferences from the host activity. onCreateView
 * binds the views and calls loadAgain, which either finds the location matching lat and lng within
 * 0.0001 degrees or asks the user to pick one of the saved names. processMatch fills the
 * current-weather header from that location's first forecast entry, then fills the daily list from
 * a per-day cache kept in the "date" preference or starts ForecastAsyncTask, whose result returns
 * through ForecastAdapter.updateForecast. The inner adapter shares the header views, list and
 * loading indicator with the fragment and writes fetched forecasts back into that cache.
 */
package com.RendaRa.weathermapperpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import unnamed.CityChoiceListener;
import unnamed.DailyDataPoint;
import unnamed.DailyForecastResponse;
import unnamed.WeatherImageRenderer;
import unnamed.WeatherLocation;

public class DetailedFragment extends Fragment {
	
	/**
	 * Saved locations from the host activity, replaced by updateAllWrappers; when null, loadAgain
	 * neither matches nor shows a choice dialog.
	 */
	public ArrayList<WeatherLocation> wrappers;

	private ImageView icon;
	private TextView city;
	private TextView mainTemp;
	private TextView minTemp;
	private TextView maxTemp;
	private TextView windSpeed;
	private TextView windDirection;
	private TextView humidity;
	private TextView desc;
	private ListView list;
	private ForecastAdapter adapter;
	private LinearLayout loadingLL;
	
	/**
	 * Host activity, also used as the Context for the default preferences.
	 */
	private MainFragmentsActivity mCallback;
	private SharedPreferences sp;
	
	private Resources resources;
	/**
	 * Pixels per dp; the list divider is 5 dp, so a density of 2.0 gives a 10 px gap.
	 */
	private float scale;
	
	/**
	 * Units preference read in onCreateView; the header shows metric values only when it is "SI",
	 * and imperial values for anything else.
	 */
	private String mode;
	
	/**
	 * Requested coordinates; loadAgain treats -1000.0 in either one as no selection and offers the
	 * saved names instead.
	 */
	private double lat;
	private double lng;

	public DetailedFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast checks that the host is a MainFragmentsActivity; on failure a new
			// ClassCastException carrying the host's description is thrown.
			mCallback = (MainFragmentsActivity) activity;
		}
		catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
		
		// onAttach runs before onCreateView, so sp and wrappers are ready when loadAgain runs
		// there.
		wrappers = mCallback.getSavedLocations();
		sp = PreferenceManager.getDefaultSharedPreferences(mCallback);
	}

	public MainFragmentsActivity getParent() {
		return mCallback;
	}

	/**
	 * loadAgain reads these values, so they must be set before the view is created for the point
	 * to drive location matching.
	 */
	public void setLatLng(final double lat, final double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.detailed_fragment, parent, false);

		// Defaults to "US" when the preference is unset.
		mode = sp.getString("units", "US");
		
		icon = (ImageView) root.findViewById(R.id.detailed_icon);
		city = (TextView) root.findViewById(R.id.detailed_city);
		
		mainTemp = (TextView) root.findViewById(R.id.detailed_main_temp);
		minTemp = (TextView) root.findViewById(R.id.detailed_min_temp);
		maxTemp = (TextView) root.findViewById(R.id.detailed_max_temp);
		windSpeed = (TextView) root.findViewById(R.id.detailed_wind_speed);
		windDirection = (TextView) root.findViewById(R.id.detailed_wind_degree);
		humidity = (TextView) root.findViewById(R.id.detailed_humidity);
		desc = (TextView) root.findViewById(R.id.detailed_description);
		
		loadingLL = (LinearLayout) root.findViewById(R.id.detailed_forecast_loading);
		
		resources = getActivity().getResources();
		scale = resources.getDisplayMetrics().density;
		
		// The adapter starts empty; processMatch later fills it from the cache or from the network
		// task.
		adapter = new ForecastAdapter(new ArrayList<DailyDataPoint>());
		adapter.setPreferences(sp);
		list = (ListView) root.findViewById(R.id.detailed_forecast_list);
		list.setAdapter(adapter);
		list.setDividerHeight((int)(5.0f * scale));
		
		// Runs last because processMatch writes into the views and adapter bound above.
		loadAgain();
		
		return root;
	}
	
	/**
	 * With coordinates set, only the first saved location whose latitude and longitude each lie
	 * within 0.0001 degrees is processed, and no match leaves the screen unchanged. Without
	 * coordinates, the saved names are offered in a dialog that cannot be cancelled, and
	 * CityChoiceListener receives the choice.
	 */
	public void loadAgain() {
		if (lat != -1000.0 && lng != -1000.0 && wrappers != null) {
			for (final WeatherLocation w : wrappers) {
				if ((w.latitude == lat && w.longitude == lng) || totalDiff(w.latitude, lat, w.longitude, lng)) {
					processMatch(w);
					return;
				}
			}
		} else {
			if (wrappers != null) {
				final ArrayList<CharSequence> items = new ArrayList<CharSequence>();
				
				for (final WeatherLocation c : wrappers) {
					items.add(c.name);
				}
				
				final AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(getActivity());
				choiceBuilder.setTitle("Choose a city");
				choiceBuilder.setItems(items.toArray(new CharSequence[items.size()]), new CityChoiceListener(this));
				AlertDialog choiceDialog = choiceBuilder.create();
				choiceDialog.setCancelable(false);
				choiceDialog.show();
			}
		}
	}
	
	/**
	 * Fills the header from the location's stored forecast, then loads the daily rows from the
	 * cache or starts a fetch.
	 */
	public void processMatch(final WeatherLocation w) {
		adapter.setLat(w.latitude);
		adapter.setLng(w.longitude);
	
		// The icon and every header value come from entry 0 of forecast.list, so the list must not
		// be empty.
		icon.setImageResource(WeatherImageRenderer.getLegacyIconRes(w.forecast.list[0].weather[0].icon));
		city.setText(w.name);
		
		// Temperatures arrive in kelvin; the Fahrenheit text is set first and overwritten in SI
		// mode. Example: 293.15 K gives 20 °C, and 20 / (5/9) + 32 = 68 °F.
		double mainTempC = w.forecast.list[0].main.temp - 273.15;
		// "#.##" keeps at most two decimals and drops trailing zeros, so 20.0 prints as "20".
		DecimalFormat df = new DecimalFormat("#.##");
		mainTemp.setText(df.format(mainTempC / (5 / 9.0d) + 32) + "°F");
		if (mode.equals("SI")) {
			mainTemp.setText(df.format(mainTempC) + "°C");
		}

		double minTempC = w.forecast.list[0].main.temp_min - 273.15;
		minTemp.setText(df.format(minTempC / (5 / 9.0d) + 32) + "°F");
		if (mode.equals("SI")) {
			minTemp.setText(df.format(minTempC) + "°C");
		}
		
		double maxTempC = w.forecast.list[0].main.temp_max - 273.15;
		maxTemp.setText(df.format(maxTempC / (5 / 9.0d) + 32) + "°F");
		if (mode.equals("SI")) {
			maxTemp.setText(df.format(maxTempC) + "°C");
		}
		
		// The stored speed is taken as m/s; outside SI mode it is multiplied by 2.23694, so 10 m/s
		// shows as 22.37 mph.
		windSpeed.setText("Wind Speed: " + w.forecast.list[0].wind.speed + " m/s");
		if (!mode.equals("SI")) {
			double newWind = w.forecast.list[0].wind.speed * 2.23694;
			windSpeed.setText("Wind Speed: " + df.format(newWind) + " mph");
		}
		windDirection.setText("Wind Direction: " + w.forecast.list[0].wind.deg + "°");
		
		// Cached forecasts are stored as "date|lat^lng^json|lat^lng^json..."
		boolean found = false;
		// True when the cache header is today's date, so a miss for this location appends a
		// segment rather than replacing the cache.
		boolean date_exists = false;
		SimpleDateFormat today = new SimpleDateFormat("MMM d");
		String datesString = sp.getString("date", "").trim();
		// An unset preference splits into one empty element, which never equals today's text, so
		// the cache is treated as stale.
		String [] dates = datesString.split("\\|");
		if (dates.length > 0) {
			String d = dates[0];
			long millis = System.currentTimeMillis();
			String now_str = today.format(new Date(millis));
			
			// Only a header equal to today's "MMM d" text makes the cached segments usable; any
			// other day forces a fetch that rewrites the whole string.
			if (d.equals(now_str)) {
				date_exists = true;
				for (int i=1; i<dates.length; i++) {
					String [] split = dates[i].split("\\^");
					// The first two fields are the coordinates written by updateForecast, and the
					// third is the JSON body read as DailyForecastResponse.
					double lat = Double.parseDouble(split[0]);
					double lng = Double.parseDouble(split[1]);
					if (Math.abs(lat - w.latitude) <= 0.0001 && Math.abs(lng - w.longitude) <= 0.0001) {
						Gson gson = new GsonBuilder().create();
						DailyForecastResponse fc_response = gson.fromJson(split[2], DailyForecastResponse.class);
						adapter.setItems(fc_response.data);
						// setItems only swaps the backing list, so the ListView has to be told to
						// redraw here.
						adapter.notifyDataSetChanged();
						found = true;
						break;
					}
				}
			}
		}
		
		// fresh tells updateForecast whether to start a new cache for today (true) or to append
		// this location to today's cache (false).
		if (!found) {
			if (date_exists) {
				adapter.setFresh(false);
			} else {
				adapter.setFresh(true);
			}
			
			// The task is built with the fragment's requested coordinates rather than the matched
			// location's, and it reports back through getAdapter().updateForecast.
			ForecastAsyncTask fAsyncTask = new ForecastAsyncTask(getActivity(), this, new LatLng(lat, lng));
			fAsyncTask.execute(new LatLng(lat, lng));
		}
	}
	
	/**
	 * Returns true when both the first pair and the second pair differ by at most 0.0001.
	 */
	private boolean totalDiff(double a1, double a2, double b1, double b2) {
		return (Math.abs(a1 - a2) <= 0.0001) && (Math.abs(b1 - b2) <= 0.0001);
	}
	
	public ForecastAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * Replaces the location list and redraws only for the first location matching the current
	 * coordinates; with no match the screen stays as it is.
	 */
	public void updateAllWrappers(final ArrayList<WeatherLocation> all_wrappers) {
		this.wrappers = all_wrappers;
		for (final WeatherLocation w : this.wrappers) {
			if ((w.latitude == lat && w.longitude == lng) || totalDiff(w.latitude, lat, w.longitude, lng)) {
				processMatch(w);
				break;
			}
		}
	}
	
	/**
	 * Rows are the forecast days after day 0; lat and lng are set by processMatch and key the
	 * cache segment written after a fetch.
	 */
	class ForecastAdapter extends BaseAdapter {
		private ArrayList<DailyDataPoint> items;
		private double lat;
		private double lng;
		private SharedPreferences prefs;
		/**
		 * Set before each fetch; true makes updateForecast replace the "date" cache, false makes
		 * it append.
		 */
		private boolean fresh;
		
		public ForecastAdapter(ArrayList<DailyDataPoint> items) {
			super();
			this.items = items;
		}
		
		public void setLng(double lng) {
			this.lng = lng;
		}
		
		public void setLat(double lat) {
			this.lat = lat;
		}
		
		public void setPreferences(SharedPreferences p) {
			this.prefs = p;
		}
		
		public void setFresh(boolean b) {
			this.fresh = b;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ForecastRowHolder holder;
			// Row views are reused: child views are looked up once per inflated row and kept in a
			// ForecastRowHolder stored as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.forecast_listrow, parent, false);
				holder = new ForecastRowHolder();
				
				holder.dateText = (TextView) convertView.findViewById(R.id.forecast_listrow_date);
				holder.minMaxText = (TextView) convertView.findViewById(R.id.forecast_listrow_minmax);
				holder.summaryText = (TextView) convertView.findViewById(R.id.forecast_listrow_summary);
				holder.precipText = (TextView) convertView.findViewById(R.id.forecast_listrow_precip);
				holder.humidityText = (TextView) convertView.findViewById(R.id.forecast_listrow_humidity);
				holder.windSpeedText = (TextView) convertView.findViewById(R.id.forecast_listrow_windspeed);
				holder.windDirText = (TextView) convertView.findViewById(R.id.forecast_listrow_winddir);
				holder.iconView = (ImageView) convertView.findViewById(R.id.forecast_listrow_icon);				
				convertView.setTag(holder);
			} else {
				holder = (ForecastRowHolder) convertView.getTag();
			}
			
			final DailyDataPoint item = items.get(position);
			
			DecimalFormat df = new DecimalFormat("#.##");
			SimpleDateFormat sdf = new SimpleDateFormat("MMM d");
			SimpleDateFormat dow = new SimpleDateFormat("EEE");
			// time is in seconds; multiplying by 1000L keeps the product in long arithmetic and
			// converts it to the milliseconds Date expects.
			String date_text = sdf.format(new Date(item.time * 1000L));
			String dow_txt = dow.format(new Date(item.time * 1000L));
			date_text = date_text + "\n" + dow_txt;
			holder.dateText.setText(date_text);
			
			holder.summaryText.setText(item.summary);

			String minmax = String.valueOf(item.temperatureMin) + "°";
			if (mode.equals("US")) {
				minmax += "F";
			} else {
				minmax += "C";
			}
			minmax += " / " + String.valueOf(item.temperatureMax) + "°";
			if (!mode.equals("SI")) {
				minmax += "F";
			} else {
				minmax += "C";
			}
			holder.minMaxText.setText(minmax);
			
			String precipText = "Precipitation:\n"+df.format(item.precipIntensity);
			if (!mode.equals("SI")) {
				precipText += " inches / hour";
			} else {
				precipText += " mm / hour";
			}
		
			holder.precipText.setText(precipText);
			
			// humidity is a fraction, so 0.65 shows as "65%".
			String humidity = "Humidity: " + df.format(item.humidity * 100) + "%";
			holder.humidityText.setText(humidity);
			
			String windSpeed = "Wind Speed:\n" + df.format(item.windSpeed);
			if (!mode.equals("SI")) {
				windSpeed += " mph";
			} else {
				windSpeed += " m/s";
			}
			
			holder.windSpeedText.setText(windSpeed);
			String windDir = "Wind Direction: " + df.format(item.windBearing) + "°";
			holder.windDirText.setText(windDir);

			holder.iconView.setImageResource(WeatherImageRenderer.getForecastIconRes(item.icon));
			
			return convertView;
		}
		
		/**
		 * Day 0 fills the header humidity and description and is dropped from the rows, while the
		 * full array including day 0 is cached. The new rows appear only after
		 * notifyDataSetChanged, which ForecastAsyncTask calls. recv must hold at least one day.
		 */
		public void updateForecast(final DailyDataPoint[] recv, final String dailySummary, final String dailyIcon) {
			list.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.INVISIBLE);
			ArrayList<DailyDataPoint> dailyPoints = new ArrayList<DailyDataPoint>(Arrays.asList(recv));
			
			DecimalFormat df = new DecimalFormat("#.##");
			String hum = "Humidity: " + df.format(dailyPoints.get(0).humidity * 100) + "%";
			humidity.setText(hum);
			desc.setText(dailyPoints.get(0).summary);
			dailyPoints.remove(0);
			
			SimpleDateFormat sdf = new SimpleDateFormat("MMM d");
			if (fresh) {
				// The JSON object is built with summary, icon and data keys so processMatch can
				// parse it back with Gson; today's header replaces the whole string, and commit
				// writes synchronously.
				prefs.edit().putString("date", sdf.format(new Date(System.currentTimeMillis())) + "|" + lat + "^" + lng + "^{\"summary\":" + new GsonBuilder().create().toJson(dailySummary) + ",\"icon\":" + new GsonBuilder().create().toJson(dailyIcon) + ",\"data\":" + new GsonBuilder().create().toJson(recv)  + "}").commit();
			} else {
				// Appends a new segment to the existing string; the default only applies if the
				// key was removed after the fetch began.
				prefs.edit().putString("date", prefs.getString("date", sdf.format(new Date(System.currentTimeMillis()))) + "|" + lat + "^" + lng + "^{\"summary\":" + new GsonBuilder().create().toJson(dailySummary) + ",\"icon\":" + new GsonBuilder().create().toJson(dailyIcon) + ",\"data\":" + new GsonBuilder().create().toJson(recv) + "}").commit();
			}
			items = dailyPoints;
		}
		
		/**
		 * Applies cached data with the same day-0 split as updateForecast, but writes nothing
		 * because the data is already stored.
		 */
		public void setItems(final DailyDataPoint [] recv) {
			list.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.INVISIBLE);
			
			ArrayList<DailyDataPoint> dailyPoints = new ArrayList<DailyDataPoint>(Arrays.asList(recv));
			
			DecimalFormat df = new DecimalFormat("#.##");
			String hum = "Humidity: " + df.format(dailyPoints.get(0).humidity * 100) + "%";
			humidity.setText(hum);
			
			desc.setText(dailyPoints.get(0).summary);
			
			dailyPoints.remove(0);

			this.items = dailyPoints;
		}
	}
	
	/**
	 * Holds one row's child views so that recycled rows skip findViewById.
	 */
	static class ForecastRowHolder {
		TextView dateText;
		TextView minMaxText;
		TextView summaryText;
		ImageView iconView;
		TextView precipText;
		TextView humidityText;
		TextView windSpeedText;
		TextView windDirText;
	}
}
