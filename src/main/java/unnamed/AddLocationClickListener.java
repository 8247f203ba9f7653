/*
 * Toggles the activity's add-location mode on each click of the new-location button. The mode flag
 * lives in the activity and is read and written through its static accessors, so other listeners
 * see the same state. Turning it on shows a hint and fades in green indicator 4; turning it off
 * restores the button image and hides that indicator.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;
import com.RendaRa.weathermapperpro.R;

/**
 * Simple ClickListener that toggles adding a new location and handles the button image.
 */
public class AddLocationClickListener implements View.OnClickListener {
	final MainFragmentsActivity activity;
	private final ImageView iconView;
	public AddLocationClickListener(MainFragmentsActivity activity, ImageView iconView) {
		this.activity = activity;
		this.iconView = iconView;
	}
	
	@Override
	public void onClick(View v) {
		// The flag is read before it is flipped, so two clicks in a row go on and then off.
		if (!MainFragmentsActivity.isAddingLocation(activity)) {
			MainFragmentsActivity.setAddingLocation(activity, true);
			Toast.makeText(activity, "Click anywhere on the map to add a weather location!", Toast.LENGTH_SHORT).show();
			MainFragmentsActivity.fadeInIndicatorFast(activity, MainFragmentsActivity.getGreenIndicator4(activity));
		} else {
			MainFragmentsActivity.setAddingLocation(activity, false);
			Toast.makeText(activity, "Adding new location canceled! Click again if you want to add a location.", Toast.LENGTH_SHORT).show();
			iconView.setImageResource(R.drawable.new_loc_icon);
			MainFragmentsActivity.getGreenIndicator4(activity).setVisibility(View.INVISIBLE);
		}
	}

}
