package unnamed;

import android.widget.Toast;

/**
 * Tells the user that detail mode could not open. It runs on the UI thread.
 */
class MarkerDetailedErrorToast implements Runnable {
    final MarkerDetailedListener parent;

    MarkerDetailedErrorToast(MarkerDetailedListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Toast.makeText(parent.map.activity, "There was a problem launching detailed fragment", Toast.LENGTH_LONG).show();
    }
}
