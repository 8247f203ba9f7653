/*
 * Runnable that the marker detail listener posts to its clicked view when the map fragment has no
 * activity, showing a long error toast on that view's context.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

class MarkerDetailedErrorToast implements Runnable {
    final MarkerDetailedListener parent;
    private final Context context;

    MarkerDetailedErrorToast(MarkerDetailedListener parent, Context context) {
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(context, "There was a problem launching detailed fragment", Toast.LENGTH_LONG).show();
    }
}
