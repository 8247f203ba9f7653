package unnamed;

import android.widget.Toast;

/**
 * Tells the user that a row delete could not be done. It runs on the UI thread.
 */
class DeleteErrorToast implements Runnable {
    final WeatherRowDeleteListener parent;

    DeleteErrorToast(WeatherRowDeleteListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Toast.makeText(parent.adapter.getListFragment().getActivity(), "There was a problem deleteing the location", Toast.LENGTH_LONG).show();
    }
}
