package unnamed;

/**
 * A simple data holding class for a LocationRecord and its associated WeatherLocation
 */
public class LocationPair {
	private LocationRecord location;
	private WeatherLocation entry;
	
	/**
	 * Both references are stored as given. Nothing checks for null, and there are no setters.
	 */
	public LocationPair(LocationRecord location, WeatherLocation entry) {
		this.location = location;
		this.entry = entry;
	}
	
	public LocationRecord getLocation() { return location; }
	public WeatherLocation getEntry() { return entry; }
}
