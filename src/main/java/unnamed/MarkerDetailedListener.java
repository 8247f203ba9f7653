/*
 * Handles the popup's detail button. It only dismisses the dialog and raises the fragment's
 * detailedRequested flag, which leaves the dismiss listener to open detail mode. With no activity,
 * it posts an error toast instead.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

class MarkerDetailedListener implements View.OnClickListener {
     final WeatherMapFragment map;
    private final AlertDialog dialog;

    MarkerDetailedListener(WeatherMapFragment map, AlertDialog dialog) {
        this.map = map;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (map.activity != null) {
            dialog.dismiss();
            map.detailedRequested = true;
        } else {
            view.post(new MarkerDetailedErrorToast(this, view.getContext()));
        }
    }
}
