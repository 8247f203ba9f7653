/*
 * List screen showing one row per saved weather location, backed by the host activity's saved
 * locations. onAttach captures the activity, its locations and the units preference. onCreateView
 * then builds the adapter and passes it resources and screen density. Each row converts the first
 * forecast entry from Kelvin to Fahrenheit or Celsius, converts wind speed to mph for US units,
 * and prefers a humidity value cached in preferences for today over the forecast's own. Row
 * buttons get listeners that delete a location or open its detail view through the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;
import com.RendaRa.weathermapperpro.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WeatherListFragment extends Fragment {
    /**
     * Package-visible so that row listeners can reach the host activity; it stays null until
     * onAttach, and the listeners check for null before using it.
     */
    MainFragmentsActivity activity;
    private ArrayList<WeatherLocation> locations;
    private WeatherAdapter adapter;
    private Resources resources;
    private float density;
    private ListView listView;
    /**
     * Read once in onAttach with "US" as the default; rows test it against "SI" for temperature
     * and "US" for wind speed.
     */
    private String units;

    /**
     * Read again on every row bind to look up the cached daily humidity string stored under
     * "date".
     */
    private SharedPreferences prefs;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.activity = (MainFragmentsActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
        // The adapter's count and rows read this outer field directly, so it must be set before
        // the list asks for rows.
        this.locations = this.activity.getSavedLocations();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        units = prefs.getString("units", "US");
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weather_list, container, false);

        // A new adapter is created on each view inflation. It reads the fragment's current
        // locations, units and prefs, so onAttach must have run first.
        adapter = new WeatherAdapter(this.locations);
        resources = getActivity().getResources();
        density = resources.getDisplayMetrics().density;

        adapter.setResources(resources);
        adapter.setDensity(density);
        adapter.setFragment(this);

        listView = (ListView) view.findViewById(R.id.weatherlist);
        listView.setAdapter(adapter);
        // Converts 5 dp to pixels: at density 2.0 this is 10 px, and the int cast truncates
        // fractional results.
        listView.setDividerHeight((int) (5 * density)); // set divider height

		return view;
	}

    /**
     * Before onCreateView the adapter is still null, so only the field changes and the next view
     * picks it up; afterwards the list is told to redraw.
     */
    public void setLocations(ArrayList<WeatherLocation> locations) {
        this.locations = locations;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
	
	/**
	 * Inner class so that it can read the fragment's locations, activity, units and prefs
	 * directly.
	 */
	class WeatherAdapter extends BaseAdapter {
        private ArrayList<WeatherLocation> locations;
		private Resources resources;
		private float density;
        private WeatherListFragment fragment;
		
		public WeatherAdapter(ArrayList<WeatherLocation> locations) {
			this.locations = locations;
		}

        public void setFragment(WeatherListFragment fragment) {
            this.fragment = fragment;
        }
		
		public void setDensity(float density) {
			this.density = density;
		}
		
		public void setResources(Resources resources) {
			this.resources = resources;
		}

        /**
         * Gives row listeners the enclosing fragment, through which they reach its activity.
         */
        WeatherListFragment getListFragment() {
            return WeatherListFragment.this;
        }
		
		@Override
		public int getCount() {
            // When the list is null, it reloads saved locations from the activity; with neither a
            // list nor an activity, the list shows no rows.
            if (WeatherListFragment.this.locations != null) {
                return WeatherListFragment.this.locations.size();
            } else if (activity == null){
                return 0;
            } else {
                WeatherListFragment.this.locations = activity.getSavedLocations();
                return WeatherListFragment.this.locations.size();
            }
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
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				// LayoutInflater is what you use to turn an XML file (your
				// custom ListView row) into a real View you can use in your code
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.weather_listrow, parent, false);

				// initialize ViewHolder with ImageView and TextView
				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.listrow_icon);
				holder.city = (TextView) view.findViewById(R.id.listrow_city);
                holder.mainTemp = (TextView) view.findViewById(R.id.listrow_main_temp);
				holder.minTemp = (TextView) view.findViewById(R.id.listrow_min_temp);
				holder.maxTemp = (TextView) view.findViewById(R.id.listrow_max_temp);
				holder.windSpeed = (TextView) view.findViewById(R.id.listrow_wind_speed);
				holder.windDegree = (TextView) view.findViewById(R.id.listrow_wind_degree);
				holder.humidity = (TextView) view.findViewById(R.id.listrow_humidity);
                holder.greenButton = (Button) view.findViewById(R.id.listrow_green_button);
                holder.redButton = (Button) view.findViewById(R.id.listrow_red_button);
                holder.description = (TextView) view.findViewById(R.id.listrow_description);
				view.setTag(holder);
			} else {
				// recycle ViewHolder and avoid call to findViewById
				holder = (ViewHolder) view.getTag();
			}

            // Reads the fragment's list rather than the constructor argument, so a list swapped in
            // by setLocations appears on the next redraw.
            WeatherLocation location = WeatherListFragment.this.locations.get(pos);

			// fill data into view
			holder.icon.setImageResource(WeatherImageRenderer.getOwmIconRes(location.forecast.list[0].weather[0].icon));
			holder.city.setText(location.name);
            // Subtracting 273.15 converts Kelvin to Celsius; dividing by 5/9 and adding 32 then
            // gives Fahrenheit. For example, 293.15 K becomes 20 °C and 68 °F.
            double mainTemp = location.forecast.list[0].main.temp - 273.15;
            // Allows up to two decimals and drops trailing zeros: 22.3694 prints as 22.37, and
            // 68.0 prints as 68.
            DecimalFormat df = new DecimalFormat("#.##");
			// Fahrenheit is written first and overwritten only for "SI", so any other units value
			// shows Fahrenheit; the min and max lines below follow the same pattern.
			holder.mainTemp.setText(df.format(mainTemp / (5.0 / 9) + 32) + '\u00B0' + "F");
            if (units.equals("SI")) {
                holder.mainTemp.setText(df.format(mainTemp) + '\u00B0' + "C");
            }
			double minTemp = location.forecast.list[0].main.temp_min - 273.15;
			holder.minTemp.setText(df.format(minTemp / (5.0 / 9) + 32) + '\u00B0' + "F");
            if (units.equals("SI")) {
                holder.minTemp.setText(df.format(minTemp) + '\u00B0' + "C");
            }
            double maxTemp = location.forecast.list[0].main.temp_max - 273.15;
            holder.maxTemp.setText(df.format(maxTemp / (5.0 / 9) + 32) + '\u00B0' + "F");
            if (units.equals("SI")) {
                holder.maxTemp.setText(df.format(maxTemp) + '\u00B0' + "C");
            }
			// The forecast speed is shown as meters per second. "US" replaces it with mph at
			// 2.23694 per m/s, so 10 m/s shows as 22.37 mph.
			holder.windSpeed.setText("Wind Speed: " + location.forecast.list[0].wind.speed + " meters/s");
            if (units.equals("US")) {
                double windSpeedMph = location.forecast.list[0].wind.speed * 2.23694;
                holder.windSpeed.setText("Wind Speed: " + df.format(windSpeedMph) + " mph");
            }
			holder.windDegree.setText("Wind Direction: " + location.forecast.list[0].wind.deg + '\u00B0');

            // Records whether today's cached daily forecast supplied the humidity; if it did not,
            // the forecast's own value is used below.
            boolean foundData = false;
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d");

            // The preference is pipe-separated: the first field is a date in the same MMM d
            // pattern, and each later field is latitude^longitude^JSON of a daily forecast.
            String[] prefsRaw = prefs.getString("date", "").trim().split("\\|");
            if (prefsRaw.length > 0) {
                String date = prefsRaw[0];
                long current = System.currentTimeMillis();
                String currentDate = sdf.format(new Date(current));
                // The cache counts only when its date text matches today's month and day exactly.
                if (date.equals(currentDate)) {
                    for (int i = 1; i < prefsRaw.length; i++) {
                        String item = prefsRaw[i];
                        String[] data = item.split("\\^");
                        // A malformed entry throws from parseDouble, or from the array index when
                        // fields are missing, and fails the whole row.
                        double lat = Double.parseDouble(data[0]);
                        double lng = Double.parseDouble(data[1]);
                        // Both coordinates must lie within 0.0001 degrees of the row's location;
                        // the first matching entry wins.
                        if (Math.abs(lat - location.latitude) <= .0001 && Math.abs(lng - location.longitude) <= .0001) {
                            Gson gson = new GsonBuilder().create();
                            DailyForecastResponse humidityData = gson.fromJson(data[2], DailyForecastResponse.class);
                            // The cached value is multiplied by 100, so 0.65 shows as 65%, while
                            // the forecast fallback below is shown as stored.
                            holder.humidity.setText("Humidity: " + df.format(humidityData.data[0].humidity * 100) + "%");
                            foundData = true;
                            break;
                        }
                    }
                }
            }
            if (!foundData) {
                double humidity = location.forecast.list[0].main.humidity;
                holder.humidity.setText("Humidity: " + df.format(humidity) + "%");
            }
            // Listeners are rebuilt on every bind so that a recycled row's buttons act on the
            // location it now shows.
            holder.redButton.setOnClickListener(new WeatherRowDeleteListener(this, location));
            holder.description.setText(WeatherImageRenderer.combineDescriptions(location.forecast.list));
            holder.greenButton.setOnClickListener(new WeatherRowSelectListener(this, location));


			return view;
		}
		
	}
	
	/**
	 * Holds a row's child views; getView stores it as the row's tag and reads it back for recycled
	 * rows.
	 */
	static class ViewHolder {
		ImageView icon;
        TextView description;
		TextView city;
        TextView mainTemp;
		TextView minTemp;
		TextView maxTemp;
		TextView windSpeed;
		TextView windDegree;
		TextView humidity;
        Button greenButton;
        Button redButton;
	}
}
