package unnamed;

/**
 * A simple data holding class for a MapMarker and its associated WeatherLocation
 */
public class LocationMarker {
	private MapMarker marker;
	private WeatherLocation entry;
	
	/**
	 * Both references are stored as given. Nothing checks for null, and there are no setters.
	 */
	public LocationMarker(MapMarker marker, WeatherLocation entry) {
		this.marker = marker;
		this.entry = entry;
	}
	
	public MapMarker getMarker() { return marker; }
	public WeatherLocation getEntry() { return entry; }
}
