/*
 * Handles the delete button in a marker popup. With an activity attached, it removes the location,
 * reloads from the database, takes the marker off the map, drops it from the fragment's marker
 * list (which can be null) and closes the popup. Without an activity, it posts an error toast to
 * the clicked view instead.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

class MarkerDeleteListener implements View.OnClickListener {
     final WeatherMapFragment map;
    private final LocationMarker marker;
    private final MapMarker mapMarker;
    private final AlertDialog dialog;

    MarkerDeleteListener(WeatherMapFragment map, LocationMarker marker, MapMarker mapMarker, AlertDialog dialog) {
        this.map = map;
        this.marker = marker;
        this.mapMarker = mapMarker;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (map.activity != null) {
            map.activity.removeLocation(marker.getEntry());
            map.activity.reloadFromDatabase();
            mapMarker.remove();
            if (map.markers != null) {
                map.markers.remove(marker);
            }
            dialog.dismiss();
        } else {
            view.post(new MarkerDeleteErrorToast(this, view.getContext()));
        }
    }
}
