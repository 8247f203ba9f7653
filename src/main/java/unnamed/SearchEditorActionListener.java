/*
 * Starts a search from the keyboard on a done action, on action id 0 (EditorInfo.IME_NULL), or on
 * any key-up event. It searches only when the search field has text, and returns true only then,
 * so an empty field leaves the event to default handling.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;

/**
 * Simple EditorActionListener for the search field.
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final MainFragmentsActivity activity;
	public SearchEditorActionListener(MainFragmentsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == 0
				|| (keyEvent != null && KeyEvent.ACTION_UP == keyEvent.getAction())) {
			if (!MainFragmentsActivity.getSearchField(activity).getText().toString().equals("")) {
				MainFragmentsActivity.performSearch(activity);
				handled = true;
			}
		}
		return handled;
	}
}
