package unnamed;

import android.view.View;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;

/**
 * Simple ClickListener that shows the search field in place of the logo, or the logo in place of
 * the search field.
 */
public class SearchClickListener implements View.OnClickListener {
	final MainFragmentsActivity activity;
	public SearchClickListener(MainFragmentsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		View searchField = MainFragmentsActivity.getSearchField(activity);
		if (searchField.getVisibility() != View.VISIBLE) {
			MainFragmentsActivity.getLogo(activity).setVisibility(View.GONE);
			searchField.setVisibility(View.VISIBLE);
			searchField.requestFocus();
		} else {
			searchField.setVisibility(View.GONE);
			MainFragmentsActivity.getLogo(activity).setVisibility(View.VISIBLE);
		}
	}
}
