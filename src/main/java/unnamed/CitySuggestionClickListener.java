/*
 * Runs a city search from a tapped suggestion by copying its text into the activity's search field
 * and then calling performSearch. The text is set first, so the search runs on the chosen
 * suggestion. A null parent or a null item at the tapped position only shows an error toast and
 * starts no search.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;

/**
 * Puts the clicked suggestion into the search field and runs the city search.
 */
public class CitySuggestionClickListener implements AdapterView.OnItemClickListener {
	final MainFragmentsActivity activity;
	public CitySuggestionClickListener(MainFragmentsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == null) {
			Toast.makeText(activity, "Adapter was null -- sorry, try portrait or try to search manually!", Toast.LENGTH_LONG).show();
		} else if (parent.getItemAtPosition(position) == null){
			Toast.makeText(activity, "Adapter was null -- sorry, try portrait or try to search manually (search icon button)!", Toast.LENGTH_LONG).show();
		} else {
			// The item is turned into text with toString, so the field gets whatever string the
			// adapter holds at that position.
			MainFragmentsActivity.getSearchField(activity).setText(parent.getItemAtPosition(position).toString());
			MainFragmentsActivity.performSearch(activity);
		}
	}
}
