package unnamed;

import android.graphics.Bitmap;

/**
 * Stand-in for the Google Maps marker icon factory: the icon is the bitmap itself.
 */
public class MarkerIconFactory {
	public static Bitmap fromBitmap(Bitmap bitmap) {
		return bitmap;
	}
}
