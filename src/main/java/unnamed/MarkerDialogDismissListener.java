/*
 * Runs when a marker popup closes. If the detail button raised the request flag, it clears the
 * flag and opens detail mode at the coordinates of the tapped marker.
 */
package unnamed;

import android.content.DialogInterface;

class MarkerDialogDismissListener implements DialogInterface.OnDismissListener {
     final WeatherMapFragment map;

    MarkerDialogDismissListener(WeatherMapFragment map) {
        this.map = map;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (map.detailedRequested) {
            map.detailedRequested = false;
            map.activity.showDetailMode(map.selectedLat, map.selectedLng);
        }
    }
}
