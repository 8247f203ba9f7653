package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;

/**
 * Simple AnimationListener that hides an imageview after the animation is finished.
 */
public class ViewHidingAnimationListener implements Animation.AnimationListener {
	
	public ViewHidingAnimationListener(MainFragmentsActivity activity, ImageView imageView) {
		this.activity = activity;
		this.hiddenView = imageView;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// INVISIBLE keeps the view's layout space, so nothing around it shifts when it disappears.
		this.hiddenView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only the end of the animation matters; repeats and starts are ignored.
	 */
	@Override public void onAnimationRepeat(Animation animation) {}
	@Override public void onAnimationStart(Animation animation) {}
	
	final MainFragmentsActivity activity;
	/** This is hidden after animating. */
	private final ImageView hiddenView;
}
