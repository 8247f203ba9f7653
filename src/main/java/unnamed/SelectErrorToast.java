package unnamed;

import android.widget.Toast;

/**
 * Toast posted to the UI thread when selecting a row cannot go ahead.
 */
class SelectErrorToast implements Runnable {
    final WeatherRowSelectListener parent;

    SelectErrorToast(WeatherRowSelectListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Toast.makeText(parent.adapter.getListFragment().getActivity(), "There was a problem deleteing the location", Toast.LENGTH_LONG).show();
    }
}
