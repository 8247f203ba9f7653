package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;

import java.util.ArrayList;

/**
 * Suggests "City (State)" names for the typed city and keeps the matching rows for the search.
 */
public class CitySearchTextWatcher implements TextWatcher {
	final MainFragmentsActivity activity;
	public CitySearchTextWatcher(MainFragmentsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A picked suggestion reads "City (State)"; only the city part is looked up.
		String city = s.toString().split(" \\(")[0];
		ArrayList<String> entries = MainFragmentsActivity.database.findCityNames(city, 20);
		ArrayList<String> names = new ArrayList<String>();
		for (String entry : entries) {
			String[] parts = entry.split("\\|");
			names.add(parts[0] + " (" + parts[1].replace("_", " ") + ")");
		}
		MainFragmentsActivity.setCityEntries(activity, entries);
		MainFragmentsActivity.setCityNames(activity, names);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, names);
		MainFragmentsActivity.setCityAdapter(activity, adapter);
		MainFragmentsActivity.getSearchField(activity).setAdapter(adapter);
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override public void afterTextChanged(Editable s) {}
}
