/*
 * Runnable that the list row select listener posts when its fragment has no activity, showing a
 * long toast on the clicked view's context.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

class SelectErrorToast implements Runnable {
    final WeatherRowSelectListener parent;
    private final Context context;

    SelectErrorToast(WeatherRowSelectListener parent, Context context) {
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(context, "There was a problem deleteing the location", Toast.LENGTH_LONG).show();
    }
}
