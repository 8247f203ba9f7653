package unnamed;

import android.widget.Toast;

/**
 * Tells the user that a marker delete could not be done. It runs on the UI thread.
 */
class MarkerDeleteErrorToast implements Runnable {
    final MarkerDeleteListener parent;

    MarkerDeleteErrorToast(MarkerDeleteListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Toast.makeText(parent.map.activity, "There was a problem deleteing the location", Toast.LENGTH_LONG).show();
    }
}
