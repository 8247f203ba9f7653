package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;

/**
 * Handles the green on/off indicator in association with giving the button a "pressed" image.
 * Releases within 100 ms of the activity's last refresh are ignored.
 */
public class MapButtonTouchListener implements View.OnTouchListener {
	/**
	 * @param activityContext
	 * @param pressedImage
	 * @param unpressedImage
	 * @param indicator		This indicator is faded in and selects the mode
	 * @param buttonIcon		Compared against the new location icon before resetting the mode
	 * @param releasedImage	Which res to set the button to upon release
	 */
	public MapButtonTouchListener(MainFragmentsActivity activityContext, int pressedImage, int unpressedImage, ImageView indicator,
			ImageView buttonIcon, int releasedImage) {
		this.activity = activityContext;
		this.pressedRes = pressedImage;
		this.normalRes = unpressedImage;
		this.targetView = indicator;
		this.otherView = buttonIcon;
		this.activeRes = releasedImage;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stays false; only returned for a null event or a view that is not an ImageView.
		boolean touchHandled = false;
		if (v != null) {
			ImageView view = null;
			try {
				// A view that is not an ImageView throws ClassCastException here and the touch is
				// reported unhandled.
				view = (ImageView) v;
				if (event == null) {
					Toast.makeText(activity, "click was unable to register.", Toast.LENGTH_SHORT).show();
					return touchHandled;
				}
				// The pressed image is shown on down. Down then falls through to the final return
				// true, which is needed for the view to receive the later UP.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setImageResource(this.pressedRes);
				}
				// Cancel and outside restore the normal image and consume the event; no mode
				// changes.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setImageResource(this.normalRes);
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					view.setImageResource(this.normalRes);
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release within 100 ms after the activity's last refresh is consumed and
					// ignored. The pressed image set on down stays.
					if (System.currentTimeMillis() < MainFragmentsActivity.getLastRefresh(activity) + 100) return true;
					// Reset and fade run only when the indicator is not already shown. The mode
					// reset is skipped when otherView is the new-location icon.
					if (this.targetView.getVisibility() != View.VISIBLE) {
						if (this.otherView != MainFragmentsActivity.getNewLocationIcon(activity)) {
							MainFragmentsActivity.resetIcons(activity);
						}
						MainFragmentsActivity.fadeInIndicator(activity, this.targetView);
					}
					// The active image is set on every accepted release, even when the indicator
					// was already visible.
					view.setImageResource(this.activeRes);
					// finally, setting the actual mode.
					if (this.targetView == MainFragmentsActivity.getGreenIndicator1(activity)) {
						activity.showMapMode();
					}
					if (this.targetView == MainFragmentsActivity.getGreenIndicator2(activity)) {
						activity.showDetailMode(-1000, -1000);
					}
					if (this.targetView == MainFragmentsActivity.getGreenIndicator3(activity)) {
						activity.showListMode();
					}
					return true;
				}
			} catch (ClassCastException e) {
				return touchHandled;
			}
			
		}
		return true;
	}
	
	/** The button image to show when the button is pressed. */
	private final int pressedRes;
	/** The button image to show when the button is not pressed. */
	private final int normalRes;
	/** The indicator image to set green. */
	private final ImageView targetView;
	/** Compared against the new location icon to decide whether the mode is reset. */
	private final ImageView otherView;
	/** The button image to show once the touch is released. */
	private final int activeRes;
	final MainFragmentsActivity activity;
}
