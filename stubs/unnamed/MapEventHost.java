package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Stand-in for the Google map object: it draws nothing, and keeps what it is given (markers,
 * camera, listeners) so that a run can read it back and deliver map and marker taps.
 */
public class MapEventHost {
	public interface LocationPickListener {
		void onLocationPicked(LatLng position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(MapMarker marker);
	}

	/** The map's gesture settings. */
	public static class Settings {
		public boolean enabled = true;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	public final Settings settings = new Settings();
	public final ArrayList<MapMarker> markers = new ArrayList<MapMarker>();
	public CameraUpdates camera;
	public LocationPickListener locationPickListener;
	public OnMarkerClickListener markerClickListener;

	public Settings getSettings() {
		return settings;
	}

	public void moveCamera(CameraUpdates update) {
		camera = update;
	}

	public void animateCamera(CameraUpdates update) {
		camera = update;
	}

	public void clear() {
		markers.clear();
	}

	public MapMarker addMarker(MarkerOptions options) {
		MapMarker marker = new MapMarker(this, options.position, options.icon);
		markers.add(marker);
		return marker;
	}

	/** A tap on the map is handed to this listener. */
	public void setOnLocationPickListener(LocationPickListener listener) {
		locationPickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
