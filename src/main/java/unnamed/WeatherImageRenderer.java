/*
 * Builds an offscreen bitmap of a location's current weather. It inflates the weather_info layout
 * and fills its title, icon, temperature and description views from a WeatherResponse. It then
 * measures, lays out and captures the view. The temperature unit comes from the "units"
 * preference, and the description text comes from combineDescriptions. The three icon lookups map
 * condition codes or names to drawables, and each one falls back to a default for input it does
 * not know.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RendaRa.weathermapperpro.R;

import java.text.DecimalFormat;

/**
 * Draws a weather bitmap -- an image with a title, summary text, an icon, and a temperature indicator.
 */
public class WeatherImageRenderer {
	
	public static Bitmap renderWeatherBitmap(Context context, String title, WeatherResponse weather) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Only the value "SI" switches to Celsius. The default "US", or any other value, gives
		// Fahrenheit.
		String units = prefs.getString("units", "US");
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.weather_info, null, false);
		
		TextView titleField = (TextView) view.findViewById(R.id.weathermap_title);
		titleField.setText(title);
		
		String icon = null;
		
		try {
			icon = String.valueOf(weather.list[0].weather[0].icon);
		} catch (Exception e) {
			// If any step of the icon lookup throws, the literal "null" is used, which
			// getOwmIconRes maps to its default drawable.
			icon = "null";
		}
		
		icon = icon.trim();
		int imgRes = getOwmIconRes(icon);
		ImageView iconView = (ImageView) view.findViewById(R.id.weathermap_image);
		iconView.setImageResource(imgRes);
		
		TextView t1 = (TextView) view.findViewById(R.id.weathermap_temp);
		double farenTemp = weather.list[0].main.temp - 273.15; // first, subtract 0K in C
		DecimalFormat df = new DecimalFormat("#.##");
		// Dividing by 5/9 multiplies by 1.8. For 300 K: 300 - 273.15 = 26.85, then 26.85 × 1.8 =
		// 48.33, then + 32 = 80.33, shown as "80.33°F".
		farenTemp /= (5.0 / 9.0); // because this is actually a temperature conversion (1C = 1.8F, we have to scale by 9/5)
		farenTemp += 32;
		String temp = df.format(farenTemp);
		t1.setText(temp + "°F");
		if (units.equals("SI")) {
			double celsTemp = weather.list[0].main.temp - 273.15; // first, subtract 0K in C
			temp = df.format(celsTemp);
			// Overwrites the Fahrenheit text set just above. The same 300 K shows as "26.85°C".
			t1.setText(temp + "°C");
		}
		
		String description = combineDescriptions(weather.list);
		TextView desc = (TextView) view.findViewById(R.id.weathermap_desc);
		desc.setText(description);
		
		// The inflated view is never attached to a window, so it has no size until it is measured
		// here. UNSPECIFIED lets it take its natural width and height.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Without a layout pass the view stays at zero size and the drawing cache holds no usable
		// image.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// The bitmap belongs to the view's drawing cache and is not a separate copy.
		return view.getDrawingCache();
	}
	
	/**
	 * Joins the distinct weather descriptions of the items close to the first one, separated by " / ".
	 * 
	 * @param forecast
	 * @return 	the combined description, trimmed.
	 */
	public static String combineDescriptions(WeatherListItem[] forecast) {
		String desc = "";
		// An empty array skips the loop and returns an empty string.
		boolean hasNext = forecast.length > 0, first = true;
		WeatherListItem item;
		double lastDistance = 0;
		int index = 0;
		while (hasNext) {
			item = forecast[index];
			if (first) {
				desc += item.weather[0].description;
				// Only the first item sets lastDistance. Every later item is measured against that
				// first distance, not against its neighbour.
				lastDistance = item.distance;
				first = false;
			} else {
				// only add new descriptions of items within 10, or within a fifteenth, of the first item's distance.
				if (item.distance - lastDistance < 10 || item.distance - lastDistance < lastDistance / 15) {
					// This is a substring check, so a description already contained in the joined
					// text is skipped. Distances 30 and 38 give a gap of 8, which is under 10, so
					// the second item is included. A gap of 170 is over both 10 and 30/15 = 2, so
					// that item is dropped.
					if (!desc.contains(item.weather[0].description)) {
						desc += " / " + item.weather[0].description;
					}
				}
			}
			index++;
			if (index > forecast.length - 1) hasNext = false;
		}
		return desc.trim();
	}
	
	public static int getOwmIconRes(String owm_icon) {			
		// Codes ending in d and n share one drawable except for the 01 and 02 pairs. Any code not
		// listed keeps this default.
		int imgRes = R.drawable.ic_few_clouds_day; // default value
		if (owm_icon.equals("01d")) {
			imgRes = R.drawable.ic_clear_day;
		} else if (owm_icon.equals("01n")) {
			imgRes = R.drawable.ic_clear_night;
		} else if (owm_icon.equals("02d")) {
			imgRes = R.drawable.ic_few_clouds_day;
		} else if (owm_icon.equals("02n")) {
			imgRes = R.drawable.ic_few_clouds_night;
		} else if (owm_icon.equals("03d")) {
			imgRes = R.drawable.ic_scattered_clouds;
		} else if (owm_icon.equals("03n")) {
			imgRes = R.drawable.ic_scattered_clouds; // day/night are the same
		} else if (owm_icon.equals("04d")) {
			imgRes = R.drawable.ic_scattered_clouds;
		} else if (owm_icon.equals("04n")) {
			imgRes = R.drawable.ic_scattered_clouds; // day/night are the same
		} else if (owm_icon.equals("09d")) {
			imgRes = R.drawable.ic_rain;
		} else if (owm_icon.equals("09n")) {
			imgRes = R.drawable.ic_rain;
		} else if (owm_icon.equals("10d")) {
			imgRes = R.drawable.ic_rain;
		} else if (owm_icon.equals("10n")) {
			imgRes = R.drawable.ic_rain;
		} else if (owm_icon.equals("11d")) {
			imgRes = R.drawable.ic_thunderstorm;
		} else if (owm_icon.equals("11n")) {
			imgRes = R.drawable.ic_thunderstorm;
		} else if (owm_icon.equals("13d")) {
			imgRes = R.drawable.ic_snow;
		} else if (owm_icon.equals("13n")) {
			imgRes = R.drawable.ic_snow;
		} else if (owm_icon.equals("50d")) {
			imgRes = R.drawable.ic_mist;
		} else if (owm_icon.equals("50n")) {
			imgRes = R.drawable.ic_mist;
		}
		return imgRes;
	}
	
	public static int getForecastIconRes(String forecast_icon) {
		int imgRes = R.drawable.ic_snow;
		if (forecast_icon.equals("clear-day")) {
			imgRes = R.drawable.ic_clear_day;
		} else if (forecast_icon.equals("clear-night")) {
			imgRes = R.drawable.ic_clear_night;
		} else if (forecast_icon.equals("rain")) {
			imgRes = R.drawable.ic_rain;
		} else if (forecast_icon.equals("snow")) {
			imgRes = R.drawable.ic_snow; 
		} else if (forecast_icon.equals("sleet")) {
			imgRes = R.drawable.ic_snow; 
		} else if (forecast_icon.equals("wind")) {
			imgRes = R.drawable.ic_mist;
		} else if (forecast_icon.equals("fog")) {
			imgRes = R.drawable.ic_mist;
		} else if (forecast_icon.equals("cloudy")) {
			imgRes = R.drawable.ic_broken_clouds;
		} else if (forecast_icon.equals("party-cloudy-day")) {
			imgRes = R.drawable.ic_few_clouds_day;
		} else if (forecast_icon.equals("partly-cloudy-night")) {
			imgRes = R.drawable.ic_few_clouds_night;
		} else {
			// Any name not matched above gets the few-clouds day drawable, so the ic_snow start
			// value is always replaced.
			imgRes = R.drawable.ic_few_clouds_day;
		}
		return imgRes;
	}
	
	public static int getLegacyIconRes(String icon) {
		int imgRes = R.drawable.sunny_cloudy;
		if (icon.equals("01d")) {
			imgRes = R.drawable.sunny;
		} else if (icon.equals("01n")) {
			imgRes = R.drawable.clear_night;
		} else if (icon.equals("02d")) {
			imgRes = R.drawable.sunny_cloudy;
		} else if (icon.equals("02n")) {
			imgRes = R.drawable.night_cloudy;
		} else if (icon.equals("03d")) {
			imgRes = R.drawable.sunny_cloudy;
		} else if (icon.equals("03n")) {
			imgRes = R.drawable.night_cloudy;
		} else if (icon.equals("04d")) {
			imgRes = R.drawable.sunny_cloudy;
		} else if (icon.equals("04n")) {
			imgRes = R.drawable.night_cloudy;
		} else if (icon.equals("09d")) {
			imgRes = R.drawable.rainy;
		} else if (icon.equals("09n")) {
			imgRes = R.drawable.rainy;
		} else if (icon.equals("10d")) {
			imgRes = R.drawable.rainy;
		} else if (icon.equals("10n")) {
			imgRes = R.drawable.rainy;
		} else if (icon.equals("11d")) {
			imgRes = R.drawable.thunder;
		} else if (icon.equals("11n")) {
			imgRes = R.drawable.thunder;
		} else if (icon.equals("13d")) {
			imgRes = R.drawable.snowy;
		} else if (icon.equals("13n")) {
			imgRes = R.drawable.snowy;
		} else if (icon.equals("50d")) {
			imgRes = R.drawable.ic_mist;
		} else if (icon.equals("50n")) {
			imgRes = R.drawable.ic_mist;
		} else {
			// Unmatched codes end up with cloudy rather than the sunny_cloudy start value.
			imgRes = R.drawable.cloudy;
		}
		return imgRes;
	}
}
