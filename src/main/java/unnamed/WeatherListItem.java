package unnamed;

/**
 * One station of the current-weather answer. Temperatures are in Kelvin and humidity in percent.
 */
public class WeatherListItem {
	public double distance;
	public Main main;
	public Wind wind;
	public Weather[] weather;

	public static class Main {
		public double temp;
		public double temp_min;
		public double temp_max;
		public double humidity;
	}

	public static class Weather {
		public String icon;
		public String description;
	}
}
