package unnamed;

import android.content.DialogInterface;

import com.RendaRa.weathermapperpro.DetailedFragment;

/**
 * Shows the saved city chosen in the detail screen's "Choose a city" dialog.
 */
public class CityChoiceListener implements DialogInterface.OnClickListener {
	final DetailedFragment fragment;
	public CityChoiceListener(DetailedFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		WeatherLocation chosen = fragment.wrappers.get(which);
		fragment.setLatLng(chosen.latitude, chosen.longitude);
		fragment.processMatch(chosen);
	}
}
