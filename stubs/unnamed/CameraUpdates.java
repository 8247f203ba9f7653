package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps camera update: a target and a zoom level.
 */
public class CameraUpdates {
	public final LatLng target;
	public final float zoom;

	private CameraUpdates(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static CameraUpdates toPosition(LatLng target, float zoom) {
		return new CameraUpdates(target, zoom);
	}
}
