/*
 * Runnable that the list row delete listener posts to the clicked view when its fragment has no
 * activity; it shows a long toast on the given context.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

class DeleteErrorToast implements Runnable {
    final WeatherRowDeleteListener parent;
    private final Context context;

    DeleteErrorToast(WeatherRowDeleteListener parent, Context context) {
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(context, "There was a problem deleteing the location", Toast.LENGTH_LONG).show();
    }
}
