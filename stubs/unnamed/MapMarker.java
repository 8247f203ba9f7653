package unnamed;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for a Google Maps marker: its position and icon on the map that holds it.
 */
public class MapMarker {
	private final MapEventHost map;
	private final LatLng position;
	public final Bitmap icon;

	MapMarker(MapEventHost map, LatLng position, Bitmap icon) {
		this.map = map;
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		map.markers.remove(this);
	}
}
