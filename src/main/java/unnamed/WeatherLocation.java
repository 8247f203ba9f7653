package unnamed;

/**
 * One saved place, as stored in the WeatherCache table: its coordinates, when it was last updated,
 * its title and the current weather parsed from the stored JSON.
 */
public class WeatherLocation {
	public int id;
	public double latitude;
	public double longitude;
	public long lastUpdated;
	public String name;
	public WeatherResponse forecast;
	public String jsonResults;

	public WeatherLocation(int id, double latitude, double longitude, long time, String title, WeatherResponse weather, String jsonResults) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.lastUpdated = time;
		this.name = title;
		this.forecast = weather;
		this.jsonResults = jsonResults;
	}
}
