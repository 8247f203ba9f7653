/*
 * Runnable that the marker delete listener posts to its clicked view when the map fragment has no
 * activity, showing a long error toast on that view's context.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

class MarkerDeleteErrorToast implements Runnable {
    final MarkerDeleteListener parent;
    private final Context context;

    MarkerDeleteErrorToast(MarkerDeleteListener parent, Context context) {
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(context, "There was a problem deleteing the location", Toast.LENGTH_LONG).show();
    }
}
