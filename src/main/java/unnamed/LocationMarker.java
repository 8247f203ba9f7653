package unnamed;

/**
 * A simple data holding class for a MapMarker and its associated WeatherLocation
 */
public class LocationMarker {
	private MapMarker location;
	private WeatherLocation entry;
	
	/**
	 * Both references are stored as given. Nothing checks for null, and there are no setters.
	 */
	public LocationMarker(MapMarker location, WeatherLocation entry) {
		this.location = location;
		this.entry = entry;
	}
	
	public MapMarker getLocation() { return location; }
	public WeatherLocation getEntry() { return entry; }
}
