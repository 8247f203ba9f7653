package unnamed;

import android.view.View;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;

/**
 * Simple ClickListener that spins the refresh button and requests the stale locations again.
 */
public class RefreshClickListener implements View.OnClickListener {
	final MainFragmentsActivity activity;
	public RefreshClickListener(MainFragmentsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.spinRefreshButton();
	}
}
