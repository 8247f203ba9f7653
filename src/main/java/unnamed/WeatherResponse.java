/*
 * Holds a weather reply that Gson fills from cached JSON.
 */
package unnamed;

public class WeatherResponse {
	public String cod;
	public double message;
	public String calctime;
	public int cnt;
	public WeatherListItem[] list;
}
