/*
 * Delete button handler for a list row. With an activity attached, it removes the row's location,
 * reloads from the database and tells the adapter to redraw. Without an activity, it posts an
 * error toast to the clicked view.
 */
package unnamed;

import android.view.View;

class WeatherRowDeleteListener implements View.OnClickListener {
     final WeatherListFragment.WeatherAdapter adapter;
    private final WeatherLocation location;

    WeatherRowDeleteListener(WeatherListFragment.WeatherAdapter adapter, WeatherLocation location) {
        this.adapter = adapter;
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        if (adapter.getListFragment().activity != null) {
            adapter.getListFragment().activity.removeLocation(location);
            adapter.getListFragment().activity.reloadFromDatabase();
            adapter.notifyDataSetChanged();
        } else {
            v.post(new DeleteErrorToast(this, v.getContext()));
        }
    }
}
