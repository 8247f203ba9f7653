/*
 * Click handler for the marker popup's cancel button. It only dismisses the dialog, which still
 * fires the popup's dismiss listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

class MarkerPopupCancelListener implements View.OnClickListener {
     final WeatherMapFragment map;
    private final AlertDialog dialog;

    MarkerPopupCancelListener(WeatherMapFragment map, AlertDialog dialog) {
        this.map = map;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
