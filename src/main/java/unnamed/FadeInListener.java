package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;

/**
 * Simple AnimationListener that shows an imageview once its fade-in starts.
 */
public class FadeInListener implements Animation.AnimationListener {
	
	public FadeInListener(MainFragmentsActivity activity, ImageView imageView) {
		this.activity = activity;
		this.shownView = imageView;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		this.shownView.setVisibility(View.VISIBLE);
	}

	@Override public void onAnimationRepeat(Animation animation) {}
	@Override public void onAnimationEnd(Animation animation) {}
	
	final MainFragmentsActivity activity;
	/** This is shown when the fade-in starts. */
	private final ImageView shownView;
}
