/*
 * Select button handler for a list row. It asks the host activity to open detail mode at the
 * location's latitude and longitude, or posts an error toast when the fragment has no activity.
 */
package unnamed;

import android.view.View;

class WeatherRowSelectListener implements View.OnClickListener {
     final WeatherListFragment.WeatherAdapter adapter;
    private final WeatherLocation location;

    WeatherRowSelectListener(WeatherListFragment.WeatherAdapter adapter, WeatherLocation location) {
        this.adapter = adapter;
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        if (adapter.getListFragment().activity != null) {
            adapter.getListFragment().activity.showDetailMode(location.latitude, location.longitude);
        } else {
            v.post(new SelectErrorToast(this, v.getContext()));
        }
    }
}
